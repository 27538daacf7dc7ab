/*
 * Exercises the client side of bone-fitted hitboxes. A RenderFixture draws a knight, the render
 * captures each named box from the posed bones, and the tests read the boxes back through
 * AzHitboxes.getWorldBox on both the client knight and the server knight. The first render only
 * turns matrix tracking on, so boxes appear after a tick and a second render. Between frames the
 * tests change poses by assigning f.pose, toggle bone flags, or swing the knight's yaw. Attack and
 * use go through the client hooks and arrive as events on the server knight.
 */
package mod.azure.azurelib.common.hitbox.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import mod.azure.azurelib.common.animation.pose.AzEntityModelSpace;
import mod.azure.azurelib.common.hitbox.AzHitboxSet;
import mod.azure.azurelib.common.hitbox.AzHitboxes;
import mod.azure.azurelib.common.hitbox.AzOrientedBox;
import mod.azure.azurelib.common.render.RenderFixture;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1921;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class AzHitboxClientHooksTest {

	/**
	 * The set reports every tick. "saddle" is a second box fitted to the body bone. "tail" names a
	 * bone the fixture model lacks, since it has only body and head, so it never gets a box.
	 */
	private static final AzHitboxSet SET = AzHitboxSet.builder().reportInterval(1)
		.add("body")
		.add("head", b -> b.damageMultiplier(2))
		.add("saddle", "body", b -> b.interact().size(4).offset(0, 0, 4))
		.add("tail", b -> b)
		.build();

	/** min x, y, z, max x, y, z of a box's bounds, or null. */
	private static double[] bounds(class_1297 entity, String name) {
		// A null result means no box was captured under that name, so callers can assert absence
		// with assertNull.
		AzOrientedBox box = AzHitboxes.getWorldBox(entity, name);
		if (box == null) {
			return null;
		}
		var b = box.bounds();
		return new double[] {b.field_1323, b.field_1322, b.field_1321, b.field_1320, b.field_1325, b.field_1324};
	}

	/** min x, y, z, max x, y, z of the world positions of the last {@code count} vertices drawn. */
	private static double[] drawnBounds(RenderFixture f, int count) {
		var drawn = f.buffers.drawn();
		// Drawn vertices are camera-relative, and the fixture puts the camera at (0, 65, -5).
		// Adding the camera position back gives world coordinates comparable to the hitbox bounds.
		var camera = f.mc.field_1773.method_19418().method_19326();
		double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
		// This needs at least count vertices drawn. One cube is 24 vertices, six quads of four.
		for (var v : drawn.subList(drawn.size() - count, drawn.size())) {
			double[] p = {v.x + camera.field_1352, v.y + camera.field_1351, v.z + camera.field_1350};
			for (int i = 0; i < 3; i++) {
				b[i] = Math.min(b[i], p[i]);
				b[i + 3] = Math.max(b[i + 3], p[i]);
			}
		}
		return b;
	}

	private static void assertBounds(double[] expected, double[] actual) {
		assertArrayEquals(expected, actual, 1e-4);
	}

	@Test
	void renderingCapturesReportsAndFollowsTheBones() {
		var f = new RenderFixture(SET, RenderFixture.SOLID);
		// The first frame only turns tracking on, so the saddle, the second box on the body, waits for a pose too.
		f.render(0);
		assertNull(bounds(f.knight, "saddle"));
		f.tick();
		assertNull(bounds(f.serverKnight, "saddle"));
		f.render(0);
		// The body cube is 8x12x4 px from (-4, 12, -2), at 16 px per block, on a knight at y 64.
		// That gives x ±0.25, y 64.75 to 65.5 and z ±0.125.
		double[] body = {-0.25, 64.75, -0.125, 0.25, 65.5, 0.125};
		assertBounds(body, bounds(f.knight, "body"));
		assertBounds(new double[] {-0.1875, 65.5, -0.1875, 0.1875, 65.875, 0.1875}, bounds(f.knight, "head"));
		// A size of 4 px makes a 0.25-block cube centred on the body's centre, 18 px up at y
		// 65.125, so y runs 65.0 to 65.25. The 4 px z offset comes out as -4 px in world z, which
		// puts the centre at -0.25.
		assertBounds(new double[] {-0.125, 65.0, -0.375, 0.125, 65.25, -0.125}, bounds(f.knight, "saddle"));
		assertNull(bounds(f.knight, "tail"));
		assertBounds(body, bounds(f.serverKnight, "body"));

		// The head moves (2, 1, 3) px, turns a quarter on x then y and scales (-1, 2, 0.5), mirrored, about its pivot (0, 24, 0):
		// the cube's centre, (0, 3, 0) px from the pivot, scales to (0, 6, 0), turns to (6, 0, 0) and lands at
		// (-2 + 6, 1 + 24, 3) px; half extents (3, 6, 1.5) lie along z, x and y; the render yaw negates x and z.
		f.pose = context -> {
			var head = context.bone("head").bone();
			head.updatePosition(2, 1, 3);
			head.updateRotation((float) Math.toRadians(90), (float) Math.toRadians(90), 0);
			head.updateScale(-1, 2, 0.5F);
		};
		f.tick();
		f.render(0);
		// In blocks, the centre (-4, 25, -3) px becomes (-0.25, 65.5625, -0.1875). Half extents of
		// 0.375, 0.09375 and 0.1875 along x, y and z then give these bounds, and the drawn cube
		// and the box must agree.
		assertBounds(new double[] {-0.625, 65.46875, -0.375, 0.125, 65.65625, 0}, drawnBounds(f, 24));
		assertBounds(new double[] {-0.625, 65.46875, -0.375, 0.125, 65.65625, 0}, bounds(f.knight, "head"));

		// The body tips forward a quarter turn; the head on it follows.
		f.pose = context -> context.bone("body").setRotation((float) Math.toRadians(90), 0, 0);
		f.tick();
		f.render(0);
		// Turned about the pivot at 12 px, the cube's 0 to 12 px height now lies along world z
		// -0.75 to 0. Its ±2 px depth becomes y 10 to 14 px, which is 64.625 to 64.875.
		assertBounds(new double[] {-0.25, 64.625, -0.75, 0.25, 64.875, 0}, bounds(f.knight, "body"));
		// The head cube's centre sits 15 px above the body pivot, so the turn carries it to model
		// z 15 px. The yaw makes that world z -15 px, which is -0.9375.
		assertEquals(-0.9375, AzHitboxes.getWorldBox(f.knight, "head").centerZ(), 1e-4);
		assertBounds(bounds(f.knight, "head"), bounds(f.serverKnight, "head"));

		// LOD-hidden keeps the last box while the body stands up again; hidden drops it.
		f.head.setHidden(true);
		f.head.setLodHidden(true);
		f.pose = context -> {};
		f.render(0);
		assertEquals(-0.9375, AzHitboxes.getWorldBox(f.knight, "head").centerZ(), 1e-4);
		// Clearing only the LOD flag leaves plain hiding in force. The next render drops the head
		// box and draws only the body's 24 vertices.
		f.head.setLodHidden(false);
		f.tick();
		int drawn = f.buffers.drawn().size();
		f.render(0);
		assertNull(bounds(f.knight, "head"));
		assertEquals(24, f.buffers.drawn().size() - drawn);
		assertNull(bounds(f.serverKnight, "head"));

		// Setting the dispatcher flag that the fixture clears at setup adds 24 vertices of the
		// method_23594 type for each box still present. That makes two boxes, body and saddle: the
		// head is hidden and the tail has no bone.
		f.mc.method_1561().method_3955(true);
		int before = f.buffers.drawn().size();
		f.render(0);
		var lines = f.buffers.drawn().subList(before, f.buffers.drawn().size()).stream()
			.filter(v -> v.renderType == class_1921.method_23594()).count();
		assertEquals(2 * 24, lines);

		// A missing bone warns once for the entity type, however many knights draw it, however often; a bone
		// without cubes once for the knight.
		var err = System.err;
		var log = new ByteArrayOutputStream();
		// System.err is restored in finally, so a failing render cannot leave the stream replaced
		// for later tests.
		System.setErr(new PrintStream(log, true));
		try {
			for (int i = 0; i < 2; i++) {
				new RenderFixture(AzHitboxSet.builder().add("wing").build(), RenderFixture.SOLID).renderTwice();
			}
			var bare = new RenderFixture(AzHitboxSet.builder().add("head").build(), RenderFixture.SOLID);
			bare.head.getCubes().clear();
			bare.renderTwice();
			bare.render(0);
		} finally {
			System.setErr(err);
		}
		assertEquals(1, log.toString().lines().filter(line -> line.contains("bone 'wing'")).count());
		assertEquals(1, log.toString().lines().filter(line -> line.contains("no cubes")).count());
	}

	@Test
	void offscreenHoldersArePosedAtTheReportPaceUnlessRendered() {
		var f = new RenderFixture(AzHitboxSet.builder().add("body").build(), RenderFixture.SOLID);
		f.tick();
		// Unrendered, the knight is posed by ticks: on the first, not on the second, again on the
		// third. The server's body box comes from that offscreen pose.
		assertEquals(1, f.frames);
		f.tick();
		assertEquals(1, f.frames);
		f.tick();
		assertEquals(2, f.frames);
		assertBounds(new double[] {-0.25, 64.75, -0.125, 0.25, 65.5, 0.125}, bounds(f.serverKnight, "body"));

		f.tick();
		f.render(0);
		f.tick();
		// A tick, a render and a tick add only one pose in all, so rendering does not stack an
		// offscreen pose on top of the tick pace.
		assertEquals(3, f.frames);
		f.tick();
		assertEquals(4, f.frames);

		// Once the knight is moved 80 blocks along z, away from the player at z -2.5, neither of
		// the next two ticks poses it.
		f.knight.setPos(0, 64, 80);
		f.tick();
		f.tick();
		assertEquals(4, f.frames);
	}

	@Test
	void attackAndUseClaimTheLookedAtBox() {
		var f = new RenderFixture(SET, RenderFixture.SOLID);
		f.renderTwice();
		// The level look from 2.5 blocks north meets the head box. The reported amount is 2.0,
		// which reflects the head's damageMultiplier of 2, and health ends at 18.
		f.mc.attackEntity(f.knight);
		assertEquals(List.of("damaged head 2.0"), f.serverKnight.events);
		assertEquals(18, f.serverKnight.health, 1e-6);

		// Pitching down 12.5 degrees moves the look onto the saddle, the only box marked interact,
		// so the holder's SUCCESS is returned.
		f.look(0, 12.5F);
		assertEquals(class_1269.SUCCESS, f.mc.interactEntity(f.knight, class_1268.MAIN_HAND));
		assertEquals("used saddle", f.serverKnight.events.getLast());
		f.look(0, 0);
		// The head is not marked interact, so the use goes unclaimed.
		assertEquals(class_1269.field_5811, f.mc.interactEntity(f.knight, class_1268.MAIN_HAND));
	}

	@Test
	void hiddenAndZeroScaleAncestorsHideTheirChildren() {
		var f = new RenderFixture(AzHitboxSet.builder().add("head").build(), RenderFixture.SOLID);
		f.renderTwice();
		double[] head = bounds(f.knight, "head");

		f.body.setHidden(true);
		f.render(0);
		assertBounds(head, bounds(f.knight, "head"));
		// With children hidden too but the body only LOD-hidden, the head keeps its last box.
		// Clearing the LOD flag turns this into real hiding, and the head box goes.
		f.body.setHidingChildren(true);
		f.body.setLodHidden(true);
		f.render(0);
		assertBounds(head, bounds(f.knight, "head"));
		f.body.setLodHidden(false);
		f.render(0);
		assertNull(bounds(f.knight, "head"));

		f.body.setHidden(false);
		f.render(0);
		assertBounds(head, bounds(f.knight, "head"));
		// A zero scale on the body drops the head box, just as hiding does.
		f.pose = context -> context.bone("body").bone().updateScale(0, 0, 0);
		f.render(0);
		assertNull(bounds(f.knight, "head"));
	}

	@Test
	void fitsTakeInflateOffsetSizeAndPivotAnchor() {
		var f = new RenderFixture(AzHitboxSet.builder()
			.add("fat", "body", b -> b.inflate(2).offset(2, 1, 0))
			.add("sized", "head", b -> b.size(8).anchorAtPivot())
			.add("gone", "body", b -> b.inflate(-8))
			.build(), RenderFixture.SOLID);
		f.renderTwice();
		// Inflating by 2 px a side makes the body 12x16x8 px, which is 0.75 by 1.0 by 0.5 blocks.
		// The 1 px rise puts y at 11 to 27 px (64.6875 to 65.6875), and the 2 px x offset moves
		// the centre to x 0.125.
		assertBounds(new double[] {-0.25, 64.6875, -0.25, 0.5, 65.6875, 0.25}, bounds(f.knight, "fat"));
		// Anchored at the head pivot (0, 24, 0), the 8 px cube centres at y 65.5 and spans ±0.25.
		assertBounds(new double[] {-0.25, 65.25, -0.25, 0.25, 65.75, 0.25}, bounds(f.knight, "sized"));
		// Shrinking the 8x12x4 body by 8 px a side leaves no positive size, so no box is produced.
		assertNull(bounds(f.knight, "gone"));
	}

	@Test
	void boxesAreTakenInTheRenderYawAndTurnWithTheBody() {
		var f = new RenderFixture(AzHitboxSet.builder().reportInterval(1).add("fat", "body", b -> b.offset(2, 1, 0)).build(), RenderFixture.SOLID);
		f.bodyYaw(90);
		f.renderTwice();
		var center = AzHitboxes.getWorldBox(f.knight, "fat").center();
		// Model point (-2, 19, 0) px is the body centre at 18 px plus the 1 px rise, with the 2 px
		// offset as -2 in model x. At yaw 90 it lands at world (0, 65.1875, 0.125).
		var expected = AzEntityModelSpace.DEFAULT.modelToWorld(f.knight, 0, new Vector3f(-0.125F, 1.1875F, 0));
		assertArrayEquals(new double[] {0, 65.1875, 0.125}, new double[] {center.field_1352, center.field_1351, center.field_1350}, 1e-4);
		assertArrayEquals(new double[] {expected.field_1352, expected.field_1351, expected.field_1350},
			new double[] {center.field_1352, center.field_1351, center.field_1350}, 1e-4);

		f.bodyYaw(180);
		f.render(0);
		assertBounds(bounds(f.knight, "fat"), bounds(f.serverKnight, "fat"));
		// Half a turn from the default yaw flips the centre x from the fitting test's 0.125 to
		// -0.125.
		assertEquals(-0.125, AzHitboxes.getWorldBox(f.serverKnight, "fat").centerX(), 1e-4);
	}
}
