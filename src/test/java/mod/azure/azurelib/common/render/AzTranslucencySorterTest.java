/*
 * Drives AzTranslucencySorter directly. begin binds it to a recorder, getBuffer hands out a buffer
 * per type, and end flushes the held quads. Translucent types are held and sorted, while other
 * types pass straight through. pushUnsorted and popUnsorted fence off a group that is kept in
 * submission order.
 */
package mod.azure.azurelib.common.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1921;
import net.minecraft.class_293;
import net.minecraft.class_4597;
import net.minecraft.class_8251;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AzTranslucencySorterTest {

	private static final class_1921 TRANSLUCENT = new class_1921("translucent", class_293.class_5596.field_27382, true);
	private static final class_1921 GLASS = new class_1921("glass", class_293.class_5596.field_27382, true);
	private static final class_1921 SOLID = new class_1921("solid", class_293.class_5596.field_27382, false);

	private final class_4597.Recorder recorder = new class_4597.Recorder();
	private final AzTranslucencySorter sorter = new AzTranslucencySorter();

	@AfterEach
	void resetSorting() {
		// RenderSystem's vertex sorting is global, so without this reset a test's custom sorting
		// would leak into the next test.
		RenderSystem.setVertexSorting(class_8251.field_43360);
	}

	/// A quad of four corners around (x, y, z), its index in the colour's blue channel.
	private void quad(class_1921 type, int index, float x, float y, float z) {
		var buffer = sorter.getBuffer(type);
		for (int corner = 0; corner < 4; corner++) {
			// Corners step 0.1 in x and y, putting the centre near (x + 0.05, y + 0.05, z). The
			// other attributes are fixed so a copied vertex can be checked field by field.
			buffer.method_22912(x + (corner & 1) * 0.1F, y + (corner >> 1) * 0.1F, z)
				.method_1336(0, 0, index, 255).method_22913(0.5F, 0.25F).method_60796(1, 2).method_22921(3, 4)
				.method_22914(0, 0, 1);
		}
	}

	/// The index of each quad drawn, once per quad, and the render type of each.
	private List<String> drawn() {
		var quads = new ArrayList<String>();
		var vertices = recorder.drawn();
		assertEquals(0, vertices.size() % 4);
		for (int i = 0; i < vertices.size(); i += 4) {
			var v = vertices.get(i);
			// The index is read from the colour's low byte, the blue channel; for example,
			// 0xFF000002 gives 2.
			quads.add(v.renderType + ":" + (v.color & 0xFF));
		}
		return quads;
	}

	@Test
	void emitsSortedQuadsBackToFrontThenUnsortedInOrder() {
		sorter.begin(recorder, AzTranslucencySorter.DEFAULT_FILTER);
		quad(TRANSLUCENT, 1, 0, 0, -2);
		quad(SOLID, 9, 0, 0, -1);
		quad(TRANSLUCENT, 2, 0, 0, -8);
		sorter.pushUnsorted();
		quad(TRANSLUCENT, 5, 0, 0, -1);
		quad(GLASS, 6, 0, 0, -1);
		quad(TRANSLUCENT, 4, 0, 0, -9);
		sorter.popUnsorted();
		quad(TRANSLUCENT, 3, 0, 0, -5);
		assertEquals(List.of("solid:9"), drawn(), "other render types pass straight through");
		sorter.end();

		// The sorted quads come farthest first: 2 at z -8, 3 at -5, then 1 at -2, even though 3
		// arrived after the group closed. The unsorted group then follows in submission order, and
		// glass joins it because it too is marked translucent.
		assertEquals(List.of("solid:9", "translucent:2", "translucent:3", "translucent:1", "translucent:5", "glass:6",
			"translucent:4"),
			drawn());
		// Vertex 4 is the first corner of quad 2, the first translucent quad flushed. Overlay and
		// light are packed as low | high << 16.
		var v = recorder.drawn().get(4);
		assertEquals(0xFF000002, v.color);
		assertEquals(0.5F, v.u);
		assertEquals(0.25F, v.v);
		assertEquals(1 | 2 << 16, v.overlay);
		assertEquals(3 | 4 << 16, v.light);
		assertEquals(1, v.normalZ);
		assertFalse(sorter.isActive());
	}

	@Test
	void sortsByDepthOrByACustomSorting() {
		RenderSystem.setVertexSorting(class_8251.field_43361);
		sorter.begin(recorder, AzTranslucencySorter.DEFAULT_FILTER);
		quad(TRANSLUCENT, 1, 50, 0, -2);
		quad(TRANSLUCENT, 2, 0, 0, -3);
		sorter.end();
		// Under Z sorting only depth decides, so the quad at x 50 and z -2 still follows the one
		// at z -3.
		assertEquals(List.of("translucent:2", "translucent:1"), drawn(), "by Z the far-off x does not count");

		// Left to right by x.
		RenderSystem.setVertexSorting(centroids -> IntStream.range(0, centroids.length).boxed()
			.sorted((a, b) -> Float.compare(centroids[a].x, centroids[b].x)).mapToInt(i -> i).toArray());
		recorder.drawn().clear();
		sorter.begin(recorder, AzTranslucencySorter.DEFAULT_FILTER);
		quad(TRANSLUCENT, 1, 3, 0, 0);
		quad(TRANSLUCENT, 2, -1, 0, 0);
		quad(TRANSLUCENT, 3, 1, 0, 0);
		sorter.end();
		assertEquals(List.of("translucent:2", "translucent:3", "translucent:1"), drawn());
	}

	@Test
	void refusesASecondBeginAndDropsAnAbortedOrPartialCapture() {
		sorter.begin(recorder, AzTranslucencySorter.DEFAULT_FILTER);
		quad(TRANSLUCENT, 1, 0, 0, -1);
		// A second begin while the sorter is active throws. abort then discards the held quad, so
		// the recorder stays empty.
		assertThrows(IllegalStateException.class, () -> sorter.begin(recorder, AzTranslucencySorter.DEFAULT_FILTER));
		sorter.abort();
		assertFalse(sorter.isActive());
		assertEquals(List.of(), drawn());

		sorter.begin(recorder, AzTranslucencySorter.DEFAULT_FILTER);
		quad(TRANSLUCENT, 1, 0, 0, -1);
		// Two stray vertices start a quad that never completes. end drops them and keeps the whole
		// quad.
		sorter.getBuffer(TRANSLUCENT).method_22912(0, 0, 0).method_22912(1, 0, 0);
		sorter.end();
		assertEquals(List.of("translucent:1"), drawn(), "a half-drawn quad is dropped");
	}
}
