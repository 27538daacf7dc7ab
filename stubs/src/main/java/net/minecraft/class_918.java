// Stand-in for the game's item renderer (ItemRenderer): draws an item as one flat, textured unit
// quad at the pose, into the item render type.
package net.minecraft;

public class class_918 {

	public static final class_1921 ITEM = new class_1921("item", class_293.class_5596.field_27382, false);

	public void method_23177(class_1309 entity, class_1799 stack, class_811 context, boolean leftHand,
		class_4587 poseStack, class_4597 buffers, class_1937 world, int light, int overlay, int seed) {
		method_23178(stack, context, light, overlay, poseStack, buffers, world, seed);
	}

	public void method_23178(class_1799 stack, class_811 context, int light, int overlay, class_4587 poseStack,
		class_4597 buffers, class_1937 world, int seed) {
		if (!stack.method_7960()) {
			quad(buffers.getBuffer(ITEM), poseStack.method_23760(), 2, 0, -0.5F, light, overlay);
		}
	}

	/// A unit square on the plane where axis {@code axis} (0 x, 1 y, 2 z) equals {@code at}, from
	/// {@code origin} to {@code origin + 1} on the other two axes, facing {@code +axis}.
	static void quad(class_4588 buffer, class_4587.class_4665 entry, int axis, float at, float origin, int light, int overlay) {
		float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
		for (float[] corner : uv) {
			float[] p = new float[3];
			p[axis] = at;
			p[(axis + 1) % 3] = origin + corner[0];
			p[(axis + 2) % 3] = origin + corner[1];
			float[] n = new float[3];
			n[axis] = 1;
			buffer.method_56824(entry, p[0], p[1], p[2]).method_1336(255, 255, 255, 255).method_22913(corner[0], corner[1])
				.method_60796(overlay & 0xFFFF, overlay >>> 16).method_22921(light & 0xFFFF, light >>> 16)
				.method_60831(entry, n[0], n[1], n[2]);
		}
	}
}
