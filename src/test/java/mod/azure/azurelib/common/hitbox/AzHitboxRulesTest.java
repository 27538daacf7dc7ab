package mod.azure.azurelib.common.hitbox;

import static mod.azure.azurelib.common.hitbox.HitboxFixture.HEAD;
import static mod.azure.azurelib.common.hitbox.HitboxFixture.POSE;
import static mod.azure.azurelib.common.hitbox.HitboxFixture.boxes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import mod.azure.azurelib.common.network.packet.AzHitboxAttackPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;
import mod.azure.azurelib.common.platform.Services;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

/** The reporter election and the lifetime of claims. */
class AzHitboxRulesTest {

	/** Sends a report from {@code sender} that puts the body at local x = {@code x}. */
	private static void reportFrom(HitboxFixture f, class_3222 sender, float x) {
		float[] body = POSE[0].clone();
		body[0] = x;
		AzHitboxPosePacket p = f.capture(body, POSE[1], POSE[2], POSE[3]);
		AzHitboxSync.acceptReport(sender, f.golem, p.referenceYaw(), p.active(), p.data());
	}

	private static double bodyX(HitboxFixture f) {
		return AzHitboxes.getWorldBox(f.golem, "body").centerX();
	}

	@Test
	void reporterElection() {
		HitboxFixture f = new HitboxFixture(boxes().build());
		class_3222 alex = f.world.addEntity(new class_3222(f.world, "Alex"));
		alex.setPos(2.5, 64, 0);
		reportFrom(f, f.player, 0.1F);
		// as far as the reporter: refused
		reportFrom(f, alex, 0.2F);
		assertEquals(0.1, bodyX(f), 1e-6);
		// materially nearer: takes over, and the old reporter is refused
		alex.setPos(2, 64, 0);
		reportFrom(f, alex, 0.2F);
		reportFrom(f, f.player, 0.1F);
		assertEquals(0.2, bodyX(f), 1e-6);
		// a stale reporter is replaced by anyone
		for (int i = 0; i <= f.golem.set.poseTimeoutTicks(); i++) {
			f.world.tick();
		}
		reportFrom(f, f.player, 0.3F);
		assertEquals(0.3, bodyX(f), 1e-6);
	}

	@Test
	void claimsLastOneTickAndOneHit() {
		HitboxFixture f = new HitboxFixture(boxes().build());
		f.report(POSE);
		int id = f.golem.method_5628();
		// claimed in one tick, used in the next: the head's multiplier applies, once
		Services.NETWORK.sendToServer(new AzHitboxAttackPacket(id, HEAD));
		f.world.tick();
		f.player.attack(f.golem);
		f.player.attack(f.golem);
		assertEquals(20 - 2 - 1, f.golem.health);
		// the last hit is only readable in its tick
		f.world.tick();
		assertNull(AzHitboxes.getLastHit(f.golem));
		// two ticks old: plain damage
		Services.NETWORK.sendToServer(new AzHitboxAttackPacket(id, HEAD));
		f.world.tick();
		f.world.tick();
		f.player.attack(f.golem);
		assertEquals(16, f.golem.health);

		// without a reported pose the claim still counts, checked against the entity's box
		HitboxFixture unposed = new HitboxFixture(boxes().build());
		Services.NETWORK.sendToServer(new AzHitboxAttackPacket(unposed.golem.method_5628(), HEAD));
		unposed.player.attack(unposed.golem);
		assertEquals(18, unposed.golem.health);
		assertEquals("head", AzHitboxes.getLastHit(unposed.golem).name());
	}
}
