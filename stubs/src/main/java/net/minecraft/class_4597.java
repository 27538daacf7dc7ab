// Stand-in for the game's buffer source (VertexConsumerProvider). Recorder plays the game's
// immediate buffer source: one vertex consumer is open at a time, asking for another render type
// ends it, and a vertex written to an ended one throws. It keeps every vertex drawn, in order, so a
// run can read them back.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_4597 {

	class_4588 getBuffer(class_1921 renderType);

	final class Recorder implements class_4597 {

		private final List<Vertex> drawn = new ArrayList<>();
		private Buffer open;

		@Override
		public class_4588 getBuffer(class_1921 renderType) {
			if (open == null || open.renderType != renderType) {
				open = new Buffer(renderType);
			}
			return open;
		}

		/// Every vertex drawn so far, in drawing order.
		public List<Vertex> drawn() {
			return drawn;
		}

		/// One vertex as drawn: colour as ARGB, overlay and light packed as u | v << 16.
		public static final class Vertex {
			public final class_1921 renderType;
			public final float x, y, z;
			public int color = -1, overlay, light;
			public float u, v, normalX, normalY, normalZ;

			Vertex(class_1921 renderType, float x, float y, float z) {
				this.renderType = renderType;
				this.x = x;
				this.y = y;
				this.z = z;
			}

			@Override
			public String toString() {
				return renderType + "(" + x + ", " + y + ", " + z + ")";
			}
		}

		private final class Buffer implements class_4588 {

			private final class_1921 renderType;

			Buffer(class_1921 renderType) {
				this.renderType = renderType;
			}

			private Vertex last() {
				return drawn.getLast();
			}

			@Override
			public class_4588 method_22912(float x, float y, float z) {
				if (this != open) {
					throw new IllegalStateException("Not building: " + renderType + " was ended");
				}
				drawn.add(new Vertex(renderType, x, y, z));
				return this;
			}

			@Override
			public class_4588 method_1336(int red, int green, int blue, int alpha) {
				last().color = alpha << 24 | red << 16 | green << 8 | blue;
				return this;
			}

			@Override
			public class_4588 method_22913(float u, float v) {
				last().u = u;
				last().v = v;
				return this;
			}

			@Override
			public class_4588 method_60796(int u, int v) {
				last().overlay = u | v << 16;
				return this;
			}

			@Override
			public class_4588 method_22921(int u, int v) {
				last().light = u | v << 16;
				return this;
			}

			@Override
			public class_4588 method_22914(float x, float y, float z) {
				Vertex last = last();
				last.normalX = x;
				last.normalY = y;
				last.normalZ = z;
				return this;
			}
		}
	}
}
