/*
 * Checks that a translucent render type makes AzEntityRenderer emit the knight's quads farthest
 * first. It draws the same model once solid and once translucent, then compares the quad
 * distances.
 */
package mod.azure.azurelib.common.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import mod.azure.azurelib.common.hitbox.AzHitboxSet;

import net.minecraft.class_1921;
import net.minecraft.class_4597;

import org.junit.jupiter.api.Test;

class AzEntityRendererTest {

	/// Squared camera distance of each drawn quad's centre, in drawing order.
	private static List<Double> quadDistances(class_4597.Recorder buffers, class_1921 renderType) {
		// Vertices are camera-relative, so a quad centre's squared length is its squared camera
		// distance. Grouping by four assumes every quad is complete.
		var vertices = buffers.drawn().stream().filter(v -> v.renderType == renderType).toList();
		var distances = new ArrayList<Double>();
		for (int i = 0; i < vertices.size(); i += 4) {
			double x = 0, y = 0, z = 0;
			for (var v : vertices.subList(i, i + 4)) {
				x += v.x / 4;
				y += v.y / 4;
				z += v.z / 4;
			}
			distances.add(x * x + y * y + z * z);
		}
		return distances;
	}

	@Test
	void translucentQuadsReachTheBufferSourceBackToFront() {
		var set = AzHitboxSet.builder().add("body").build();
		var solid = new RenderFixture(set, RenderFixture.SOLID);
		solid.render(0);
		var translucent = new RenderFixture(set, RenderFixture.TRANSLUCENT);
		translucent.render(0);

		var drawn = quadDistances(solid.buffers, RenderFixture.SOLID);
		var sorted = quadDistances(translucent.buffers, RenderFixture.TRANSLUCENT);
		// The twelve quads are six for each of the model's two cubes, body and head, whatever the
		// hitbox set holds.
		assertEquals(12, sorted.size());
		assertNotEquals(drawn, sorted);
		// The translucent order must be the solid order sorted by descending distance.
		assertEquals(drawn.stream().sorted((a, b) -> Double.compare(b, a)).toList(), sorted);
	}
}
