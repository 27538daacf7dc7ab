/*
 * Builds a server world with a Golem hitbox holder at (0, 64, 0) and a connected player at z -2.5,
 * plus a client-side Golem that shares the server golem's id, so packets built from the client
 * copy reach the server one. capture writes boxes into the client copy's state, commits them at
 * the server golem's field_6283 value and builds the report; report also sends it. The Golem
 * disables boxes by name and writes its damage and interaction callbacks into events, which the
 * tests compare as strings.
 */
package mod.azure.azurelib.common.hitbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;
import mod.azure.azurelib.common.platform.Services;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;

/**
 * A server world with a connected player 2.5 blocks in front of a hitbox holder, and the client's
 * copy of that holder, whose captured pose is reported through the network service.
 */
final class HitboxFixture {

	static final class_1299 GOLEM = new class_1299(new class_2960("test", "golem"), "Golem", 1.4F, 2.7F, 8);
	/**
	 * Box indices in the order boxes() adds them, which is also the order of the POSE rows.
	 */
	static final int BODY = 0, HEAD = 1, SADDLE = 2, SOCKET = 3;
	/** Entity-local boxes as the client captures them: center, half-extents, rotation. */
	static final float[][] POSE = {
		{0, 1, 0, 0.5F, 1, 0.5F, 0, 0, 0, 1},
		{0, 2.4F, 0, 0.3F, 0.3F, 0.3F, 0, 0, 0, 1},
		{0, 1.5F, 0.9F, 0.3F, 0.3F, 0.3F, 0, 0, 0, 1},
		{0.9F, 1.5F, 0, 0.1F, 0.1F, 0.1F, 0, 0, 0, 1}};

	/**
	 * The head doubles damage and carries the tag "weak"; the saddle and socket are added against
	 * "body", one as an interaction box and one as an anchor. The builder is returned so tests can
	 * add options before build.
	 */
	static AzHitboxSet.Builder boxes() {
		return AzHitboxSet.builder()
			.add("body")
			.add("head", b -> b.damageMultiplier(2).tag("weak"))
			.add("saddle", "body", AzHitbox.Builder::interact)
			.add("socket", "body", AzHitbox.Builder::anchor);
	}

	static final class Golem extends class_1309 implements AzHitboxHolder {

		final AzHitboxSet set;
		final Set<String> disabled = new HashSet<>();
		final List<String> events = new ArrayList<>();

		Golem(class_1937 world, AzHitboxSet set) {
			super(GOLEM, world);
			this.set = set;
		}

		@Override
		public AzHitboxSet getHitboxSet() {
			return set;
		}

		@Override
		public boolean isHitboxEnabled(AzHitbox hitbox) {
			// Tests switch boxes off at run time by putting their names in disabled.
			return !disabled.contains(hitbox.name());
		}

		@Override
		public void onHitboxDamaged(AzHitboxHit hit, class_1282 source, float amount) {
			// The amount is formatted as a float, giving strings such as "damaged head 8.0".
			events.add("damaged " + hit.name() + " " + amount);
		}

		@Override
		public class_1269 onHitboxInteract(AzHitboxHit hit, class_1657 player, class_1268 hand) {
			events.add("interact " + hit.name() + " " + hand);
			// Returning SUCCESS lets tests tell a claimed interaction from the pass result.
			return class_1269.SUCCESS;
		}
	}

	final class_1937 world = new class_1937(false);
	final class_3222 player = world.addEntity(new class_3222(world, "Steve"));
	final Golem golem;
	final Golem clientCopy;

	/**
	 * AzureLib is initialized first. The connection is installed before any report so sendToServer
	 * arrives as this player, and the client copy lives in its own client world but takes the
	 * server golem's id. The closing tick runs with everything in place.
	 */
	HitboxFixture(AzHitboxSet set) {
		AzureLib.initialize();
		golem = world.addEntity(new Golem(world, set));
		golem.setPos(0, 64, 0);
		player.setPos(0, 64, -2.5);
		class_310.method_1551().connection = new class_310.Connection(player);
		clientCopy = new Golem(new class_1937(true), set);
		clientCopy.setId(golem.method_5628());
		world.tick();
	}

	/** The report of these boxes (null for an inactive one), captured as the client hooks do. */
	AzHitboxPosePacket capture(float[]... boxes) {
		// The same state is reused by every capture; null rows are marked inactive and indices
		// follow POSE.
		AzHitboxState state = AzHitboxes.getOrCreateState(clientCopy);
		for (int i = 0; i < boxes.length; i++) {
			float[] b = boxes[i];
			if (b == null) {
				AzHitboxClientAccess.setInactive(state, i);
			} else {
				AzHitboxClientAccess.setBox(state, i, b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9]);
			}
		}
		AzHitboxClientAccess.commit(state, clientCopy, 0, golem.field_6283);
		return AzHitboxSync.buildReport(clientCopy, state);
	}

	void report(float[]... boxes) {
		Services.NETWORK.sendToServer(capture(boxes));
	}
}
