/*
 * Checks AzBoneSockets, which resolve a socket on a bone or locator into a world transform. On the
 * client the transform comes from the matrices the render captured; on the server it comes from
 * the socket's anchor hitbox. resolve fills an AzSocketTransform and reports success, while
 * position returns null when nothing can be found. The last test adds an AzAttachmentLayer and
 * reads where its item and block are drawn.
 */
package mod.azure.azurelib.common.socket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import mod.azure.azurelib.common.hitbox.AzHitboxSet;
import mod.azure.azurelib.common.render.RenderFixture;
import mod.azure.azurelib.common.render.RenderFixture.Knight;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class AzBoneSocketsTest {

	private static final AzBoneSocket HAT = AzBoneSocket.bone("hat", "head").offset(2, 6, 0).serverHitbox("hat_anchor").build();
	/**
	 * toAnchorHitbox adds the "hat_anchor" box, which is what gives the server knight a position
	 * for HAT.
	 */
	private static final AzHitboxSet SET = AzHitboxSet.builder().reportInterval(1).add("body").add("head").add(HAT.toAnchorHitbox()).build();

	private static void assertVec(double x, double y, double z, class_243 actual) {
		assertArrayEquals(new double[] {x, y, z}, new double[] {actual.field_1352, actual.field_1351, actual.field_1350}, 1e-4);
	}

	@Test
	void socketsFollowThePosedBoneOnTheClientAndTheAnchorBoxOnTheServer() {
		var f = new RenderFixture(SET, RenderFixture.SOLID);
		f.renderTwice();
		var transform = new AzSocketTransform();
		assertTrue(AzBoneSockets.resolve(f.knight, HAT, 0, transform));
		// The head pivot at 24 px plus the 6 px offset makes 30 px, which is 1.875 above y 64. The
		// 2 px x offset is 0.125.
		assertVec(0.125, 65.875, 0, transform.position());
		assertVec(0.125, 65.875, 0, AzBoneSockets.position(f.serverKnight, HAT, 0));
		assertVec(0, 0, 1, transform.forward());
		assertVec(0, 1, 0, transform.up());
		// point takes pixels, so 16 px along x is one block, moving x from 0.125 to 1.125.
		assertVec(1.125, 65.875, 0, transform.point(16, 0, 0));
		assertVec(1, 0, 0, transform.direction(1, 0, 0));
		var rotation = transform.rotation(new Quaternionf());
		assertEquals(1, Math.abs(rotation.y), 1e-4);

		f.pose = context -> context.bone("head").setRotation(0, (float) Math.toRadians(90), 0);
		f.render(0);
		// A quarter turn of the head about y carries the 2 px offset onto z, giving -0.125, and
		// swings forward to +x.
		assertVec(0, 65.875, -0.125, AzBoneSockets.position(f.knight, HAT, 0));
		assertVec(1, 0, 0, resolved(f.knight, HAT).forward());

		var back = AzBoneSocket.locator("back").rotation(0, 90, 0).build();
		// The locator is 6 px above the body pivot at 12, so 18 px or y 65.125. Its 3 px along z
		// comes out as -0.1875, and its 90-degree yaw points forward along -x.
		assertVec(0, 65.125, -0.1875, AzBoneSockets.position(f.knight, back, 0));
		assertVec(-1, 0, 0, resolved(f.knight, back).forward());
	}

	private static AzSocketTransform resolved(Knight knight, AzBoneSocket socket) {
		var transform = new AzSocketTransform();
		assertTrue(AzBoneSockets.resolve(knight, socket, 0, transform));
		return transform;
	}

	@Test
	void socketsFailCleanlyWithoutAPoseOrAnAnchor() {
		var f = new RenderFixture(SET, RenderFixture.SOLID);
		var transform = new AzSocketTransform();
		// Before any render there is neither a captured matrix nor a reported anchor box, so both
		// lookups fail.
		assertFalse(AzBoneSockets.resolve(f.knight, HAT, 0, transform));
		assertNull(AzBoneSockets.position(f.serverKnight, HAT, 0));
		// The first frame's capture turns tracking on, but no pose has filled the head's matrix yet.
		f.render(0);
		assertFalse(AzBoneSockets.resolve(f.knight, HAT, 0, transform));
		f.tick();
		f.render(0);
		// A socket without a server hitbox has no server position. Unknown bones and locators give
		// null on the client as well.
		assertNull(AzBoneSockets.position(f.serverKnight, AzBoneSocket.bone("plain", "head").build(), 0));
		assertNull(AzBoneSockets.position(f.knight, AzBoneSocket.bone("nowhere", "wing").build(), 0));
		assertNull(AzBoneSockets.position(f.knight, AzBoneSocket.locator("nowhere").build(), 0));
	}

	@Test
	void attachmentsDrawAtTheirSocketsAndTheModelCarriesOn() {
		var f = new RenderFixture(SET, RenderFixture.SOLID);
		var hand = AzBoneSocket.bone("hand", "body").offset(0, 4, 0).rotation(0, 90, 0).build();
		var stack = new class_1799(new class_1792());
		f.renderer.addRenderLayer(new AzAttachmentLayer<UUID, Knight>()
			.attach(hand, AzAttachment.item(knight -> stack, class_811.field_4322))
			.attach(AzBoneSocket.locator("back").build(), AzAttachment.block(knight -> new class_2680(new class_2960("minecraft", "stone")))));
		f.renderTwice();
		var drawn = f.buffers.drawn();
		// The frame's 76 vertices run as follows: the body's 24, the item's 4, the block's 24 at
		// "back", then the head's 24. So attachments are drawn between bones, and the model's own
		// drawing resumes after them.
		var frame = drawn.subList(drawn.size() - 76, drawn.size());
		assertEquals(List.of(RenderFixture.SOLID, class_918.ITEM, class_310.BlockRenderer.BLOCK, RenderFixture.SOLID),
			List.of(frame.get(0).renderType, frame.get(24).renderType, frame.get(28).renderType, frame.get(52).renderType));
		assertEquals(24, frame.subList(52, 76).stream().filter(v -> v.renderType == RenderFixture.SOLID).count());

		var camera = f.mc.field_1773.method_19418().method_19326();
		var socket = resolved(f.knight, hand);
		// The socket position minus the camera must match the item quad's centroid, since vertices
		// are camera-relative.
		assertVec(socket.x() - camera.field_1352, socket.y() - camera.field_1351, socket.z() - camera.field_1350, centroid(frame.subList(24, 28)));
		var item = frame.get(24);
		assertVec(item.normalX, item.normalY, item.normalZ, socket.direction(0, 0, 1));
		// The hand socket's 90-degree yaw turns local +z into world +x, which is also the item's
		// normal.
		assertVec(1, 0, 0, socket.direction(0, 0, 1));
		var back = AzBoneSockets.position(f.knight, AzBoneSocket.locator("back").build(), 0).method_1020(camera);
		assertVec(back.field_1352, back.field_1351, back.field_1350, centroid(frame.subList(28, 52)));
	}

	private static class_243 centroid(List<class_4597.Recorder.Vertex> vertices) {
		double x = 0, y = 0, z = 0;
		for (var v : vertices) {
			x += v.x;
			y += v.y;
			z += v.z;
		}
		// The result is divided by the count, so an empty list gives NaN components.
		return new class_243(x / vertices.size(), y / vertices.size(), z / vertices.size());
	}
}
