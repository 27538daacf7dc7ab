// Stand-in for the game's vertex consumer (VertexConsumer).
package net.minecraft;

import org.joml.Vector3f;

public interface class_4588 {

	class_4588 method_22912(float x, float y, float z);

	class_4588 method_1336(int red, int green, int blue, int alpha);

	class_4588 method_22913(float u, float v);

	class_4588 method_60796(int u, int v);

	class_4588 method_22921(int u, int v);

	class_4588 method_22914(float x, float y, float z);

	/// A vertex at a position transformed by the entry's pose.
	default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
		Vector3f position = entry.pose().transformPosition(x, y, z, new Vector3f());
		return method_22912(position.x, position.y, position.z);
	}

	default class_4588 method_22915(float red, float green, float blue, float alpha) {
		return method_1336((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
	}

	/// A normal turned by the entry's normal matrix, normalized.
	default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
		Vector3f normal = entry.normal().transform(x, y, z, new Vector3f()).normalize();
		return method_22914(normal.x, normal.y, normal.z);
	}
}
