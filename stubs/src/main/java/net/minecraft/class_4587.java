// Stand-in for the game's pose stack (MatrixStack): a stack of pose and normal matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {

	private final Deque<class_4665> stack = new ArrayDeque<>();

	public class_4587() {
		stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
	}

	public void method_22903() {
		class_4665 last = stack.peek();
		stack.push(new class_4665(new Matrix4f(last.pose), new Matrix3f(last.normal)));
	}

	public void method_22909() {
		if (stack.size() == 1) {
			throw new IllegalStateException("Pose stack underflow");
		}
		stack.pop();
	}

	public void method_46416(float x, float y, float z) {
		stack.peek().pose.translate(x, y, z);
	}

	/**
	 * Always scales the normal matrix by the reciprocals, where the game leaves it unchanged for
	 * an equal positive scale on all three axes.
	 */
	public void method_22905(float x, float y, float z) {
		class_4665 last = stack.peek();
		last.pose.scale(x, y, z);
		last.normal.scale(1 / x, 1 / y, 1 / z);
	}

	public void method_22907(Quaternionf rotation) {
		class_4665 last = stack.peek();
		last.pose.rotate(rotation);
		last.normal.rotate(rotation);
	}

	public class_4665 method_23760() {
		return stack.peek();
	}

	/// One level of the stack.
	public static final class class_4665 {

		private final Matrix4f pose;
		private final Matrix3f normal;

		class_4665(Matrix4f pose, Matrix3f normal) {
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f pose() {
			return pose;
		}

		public Matrix3f normal() {
			return normal;
		}
	}
}
