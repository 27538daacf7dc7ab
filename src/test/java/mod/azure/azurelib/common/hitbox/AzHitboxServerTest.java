/*
 * Drives the server-side hitbox code through the paths the game uses: reports and claim packets
 * sent through the network service, player attacks, arrows moved by world ticks, and interaction.
 * A report must reach the server before any query, hit or claim check can use the boxes, and a
 * claim packet is sent before the attack or interaction it is meant for. After poseTimeoutTicks +
 * 1 ticks without a report the pose is no longer live. Other tests cover limits on building a set,
 * report pacing and screening, queries that follow the entity's position and yaw, and the
 * fallbacks to plain damage or a pass result.
 */
package mod.azure.azurelib.common.hitbox;

import static mod.azure.azurelib.common.hitbox.HitboxFixture.BODY;
import static mod.azure.azurelib.common.hitbox.HitboxFixture.HEAD;
import static mod.azure.azurelib.common.hitbox.HitboxFixture.POSE;
import static mod.azure.azurelib.common.hitbox.HitboxFixture.SADDLE;
import static mod.azure.azurelib.common.hitbox.HitboxFixture.boxes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import mod.azure.azurelib.common.network.packet.AzHitboxAttackPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxInteractPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;
import mod.azure.azurelib.common.platform.Services;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1676;
import net.minecraft.class_238;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

/** The server-side hitbox jobs, through the game paths that call them. */
class AzHitboxServerTest {

	/**
	 * Used to build a box with a non-finite half-extent for the screening check.
	 */
	private static final float NAN = Float.NaN;

	/**
	 * The claim is sent first with no tick in between, so it is already held when the attack runs.
	 */
	private static void claimAndAttack(HitboxFixture f, int index) {
		Services.NETWORK.sendToServer(new AzHitboxAttackPacket(f.golem.method_5628(), index));
		f.player.attack(f.golem);
	}

	/**
	 * Places an arrow three blocks in front of the golem at the given x and y, moving +4 along z,
	 * and ticks once so the flight across the golem is resolved.
	 */
	private static class_1676 shoot(HitboxFixture f, double x, double y) {
		class_1676 arrow = f.world.addEntity(new class_1676(f.world, f.player, 5));
		arrow.setPos(x, y, -3);
		arrow.velocity = new class_243(0, 0, 4);
		f.world.tick();
		return arrow;
	}

	@Test
	void definitions() {
		AzHitboxSet set = boxes().build();
		assertTrue(set.get(HEAD).hasTag("weak"));
		assertThrows(IllegalArgumentException.class, () -> AzHitboxSet.builder().add("a").add("a").build());
		AzHitboxSet.Builder full = AzHitboxSet.builder();
		// Filling to exactly MAX_HITBOXES is allowed; the next add fails at once, before build.
		for (int i = 0; i < AzHitboxSet.MAX_HITBOXES; i++) {
			full.add("bone" + i);
		}
		assertThrows(IllegalStateException.class, () -> full.add("one_more"));
		assertThrows(IllegalArgumentException.class, () -> AzHitbox.builder("arm").size(1, -1, 1));
	}

	@Test
	void syncPacesAndScreensReports() {
		HitboxFixture f = new HitboxFixture(boxes().reportInterval(3).maxHalfExtent(0.4F).build());
		AzHitboxState client = AzHitboxes.getOrCreateState(f.clientCopy);
		// Called in this order with interval 3, tick 10 reports, tick 12 is held back and tick 13
		// reports again.
		assertTrue(AzHitboxSync.shouldReport(client, 10));
		assertFalse(AzHitboxSync.shouldReport(client, 12));
		assertTrue(AzHitboxSync.shouldReport(client, 13));

		// Same slot layout as POSE: center, half-extents, rotation. One has NaN in a half-extent
		// and one sits 50 blocks out on x.
		float[] nonFinite = {0, 1.5F, 0.9F, NAN, 0.3F, 0.3F, 0, 0, 0, 1};
		float[] farAway = {50, 1.5F, 0, 0.1F, 0.1F, 0.1F, 0, 0, 0, 1};
		var report = f.capture(POSE[BODY], null, nonFinite, farAway);
		// The null head adds no data, so three boxes are packed.
		assertEquals(3 * AzHitboxState.FLOATS_PER_BOX, report.data().length);
		// from beyond the golem type's tracking range (8 chunks): refused
		f.player.setPos(0, 64, -130);
		Services.NETWORK.sendToServer(report);
		assertFalse(AzHitboxes.hasLivePose(f.golem));
		f.player.setPos(0, 64, -2.5);
		// data short of its active boxes: refused
		Services.NETWORK.sendToServer(new AzHitboxPosePacket(report.entityId(), report.referenceYaw(), report.active(),
			Arrays.copyOf(report.data(), 15)));
		assertFalse(AzHitboxes.hasLivePose(f.golem));
		Services.NETWORK.sendToServer(report);

		// Only the body survives screening; the non-finite and far boxes are dropped.
		AzHitboxState server = AzHitboxes.getState(f.golem);
		assertTrue(server.isActive(BODY));
		assertFalse(server.isActive(HEAD) || server.isActive(SADDLE) || server.isActive(HitboxFixture.SOCKET));
		class_238 body = AzHitboxes.getWorldBox(f.golem, "body").bounds();
		// The body's half-extent of 1 is capped at maxHalfExtent 0.4, so its size is 2 × 0.4 =
		// 0.8.
		assertEquals(0.8, body.field_1325 - body.field_1322, 1e-6);

		// A client-only set never reports, so the server never gets a live pose.
		HitboxFixture local = new HitboxFixture(boxes().clientOnly().build());
		assertFalse(AzHitboxSync.shouldReport(AzHitboxes.getOrCreateState(local.clientCopy), 0));
		local.report(POSE);
		assertFalse(AzHitboxes.hasLivePose(local.golem));
	}

	@Test
	void queriesFollowTheEntity() {
		HitboxFixture f = new HitboxFixture(boxes().build());
		f.report(POSE);
		HitboxFixture.Golem golem = f.golem;
		// Golem at y 64 plus the head's local y 2.4 gives 66.4.
		assertEquals(66.4, AzHitboxes.getWorldBox(golem, "head").centerY(), 1e-5);
		assertEquals(4, AzHitboxes.getActiveHitboxes(golem).size());

		class_243 from = new class_243(0, 65.5, -5);
		class_243 to = new class_243(0, 65.5, 5);
		// At y 65.5 along +z the body's front face (z -0.5) comes first; with the INTERACT filter
		// the saddle, at z 0.6 to 1.2, is found instead.
		assertEquals("body", AzHitboxes.raycast(golem, from, to).orElseThrow().name());
		assertEquals("saddle", AzHitboxes.raycast(golem, from, to, h -> h.role() == AzHitboxRole.INTERACT).orElseThrow().name());
		assertEquals(List.of("head"), AzHitboxes.getIntersecting(golem, new class_238(-0.1, 66.3, -0.1, 0.1, 66.5, 0.1))
			.stream().map(AzHitboxHit::name).toList());
		// the anchor sticks out to x = 1.0: culled with it, interacted without it
		assertEquals(1.0, AzHitboxes.getCullingBox(golem, golem.method_5829()).field_1320, 1e-5);
		// 0.7 is half of the golem type's 1.4 width; only the culling box grows to include the
		// socket at 0.9 ± 0.1.
		assertEquals(0.7, AzHitboxes.getInteractionBox(golem, golem.method_5829()).field_1320, 1e-5);

		golem.setPos(10, 64, 0);
		// At yaw 90 the socket's local x offset of 0.9 turns into world z, so its center is (10,
		// _, 0.9).
		golem.field_6283 = 90;
		AzOrientedBox socket = AzHitboxes.getWorldBox(golem, "socket");
		assertEquals(10, socket.centerX(), 1e-5);
		assertEquals(0.9, socket.centerZ(), 1e-5);

		golem.disabled.add("head");
		assertNull(AzHitboxes.getWorldBox(golem, "head"));
		assertEquals(3, AzHitboxes.getActiveHitboxes(golem).size());
		// The loop runs poseTimeoutTicks + 1 ticks, enough for the pose to lapse.
		for (int i = 0; i <= f.golem.set.poseTimeoutTicks(); i++) {
			f.world.tick();
		}
		assertNull(AzHitboxes.getWorldBox(golem, "body"));
		assertFalse(AzHitboxes.hasLivePose(golem));
	}

	@Test
	void meleeDamagesThroughTheClaimedBox() {
		HitboxFixture f = new HitboxFixture(boxes().build());
		f.report(POSE);
		// Damage 4 times the head's multiplier 2 deals 8, so health drops from 20 to 12 and one
		// event is recorded.
		f.player.attackDamage = 4;
		assertSame(f.golem, f.player.pickEntity().method_17782());
		claimAndAttack(f, HEAD);
		assertEquals(12, f.golem.health);
		assertEquals("head", AzHitboxes.getLastHit(f.golem).name());
		assertEquals(List.of("damaged head 8.0"), f.golem.events);

		// an invulnerable target is not told of the hit
		f.golem.invulnerable = true;
		// No event is recorded and health is unchanged.
		claimAndAttack(f, HEAD);
		f.golem.invulnerable = false;
		// an invalid index, a non-combat box, a disabled box and a claim out of reach: plain damage
		f.player.attackDamage = 1;
		claimAndAttack(f, 9);
		claimAndAttack(f, SADDLE);
		f.golem.disabled.add("body");
		claimAndAttack(f, BODY);
		f.golem.disabled.clear();
		// From z -9 the claimed body is out of reach.
		f.player.setPos(0, 64, -9);
		claimAndAttack(f, BODY);
		assertEquals(8, f.golem.health);
		assertEquals(1, f.golem.events.size());
		// inside the entity box but beside every hitbox: nothing is picked
		f.player.setPos(0.6, 64, 0);
		assertNull(f.player.pickEntity());
	}

	@Test
	void projectilesCollideWithTheBoxes() {
		HitboxFixture f = new HitboxFixture(boxes().build());
		f.report(POSE);
		// y 66.5 crosses the head; the arrow's 5 doubled is 10, leaving 10 health.
		class_1676 arrow = shoot(f, 0, 66.5);
		assertTrue(arrow.method_31481());
		assertEquals(10, f.golem.health);
		assertEquals("head", AzHitboxes.getLastHit(f.golem).name());
		assertEquals(List.of("damaged head 10.0"), f.golem.events);

		// through the entity box but past every hitbox: no hit unless the entity box is kept
		assertFalse(shoot(f, 0.9, 66).method_31481());
		assertEquals(10, f.golem.health);
		// a body moved out past the entity box is still found
		f.report(new float[] {3, 1, 0, 0.5F, 1, 0.5F, 0, 0, 0, 1});
		assertTrue(shoot(f, 3, 65).method_31481());
		// With the entity box kept as a fallback, the same shot deals plain damage 5 (20 to 15)
		// and fires no hitbox event.
		HitboxFixture kept = new HitboxFixture(boxes().keepEntityBox(true).build());
		kept.report(POSE);
		assertTrue(shoot(kept, 0.9, 66).method_31481());
		assertEquals(15, kept.golem.health);
		assertTrue(kept.golem.events.isEmpty());
	}

	@Test
	void interactionsReachTheClaimedBox() {
		HitboxFixture f = new HitboxFixture(boxes().build());
		f.report(POSE);
		int id = f.golem.method_5628();
		Services.NETWORK.sendToServer(new AzHitboxInteractPacket(id, SADDLE));
		assertEquals(class_1269.SUCCESS, f.golem.interact(f.player, class_1268.MAIN_HAND));
		assertEquals(List.of("interact saddle MAIN_HAND"), f.golem.events);

		// no claim left, a combat box, a spectator: all pass
		assertEquals(class_1269.field_5811, f.golem.interact(f.player, class_1268.MAIN_HAND));
		Services.NETWORK.sendToServer(new AzHitboxInteractPacket(id, BODY));
		assertEquals(class_1269.field_5811, f.golem.interact(f.player, class_1268.MAIN_HAND));
		Services.NETWORK.sendToServer(new AzHitboxInteractPacket(id, SADDLE));
		f.player.spectator = true;
		assertEquals(class_1269.field_5811, f.golem.interact(f.player, class_1268.MAIN_HAND));
		// Only the first, claimed interaction reached onHitboxInteract.
		assertEquals(1, f.golem.events.size());
	}
}
