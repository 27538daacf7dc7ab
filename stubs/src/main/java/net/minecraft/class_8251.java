// Stand-in for the game's vertex sorting (VertexSorting): orders quad centroids for drawing.
package net.minecraft;

import java.util.Comparator;
import java.util.stream.IntStream;

import org.joml.Vector3f;

@FunctionalInterface
public interface class_8251 {

	/** By distance from the camera, farthest first. */
	class_8251 field_43360 = farthestFirst(c -> c.lengthSquared());
	/** By depth along Z, for orthographic views: lowest Z first. */
	class_8251 field_43361 = farthestFirst(c -> -c.z);

	/// The order in which to draw: indices into {@code centroids}.
	int[] sort(Vector3f[] centroids);

	private static class_8251 farthestFirst(java.util.function.ToDoubleFunction<Vector3f> key) {
		return centroids -> IntStream.range(0, centroids.length).boxed()
			.sorted(Comparator.comparingDouble((Integer i) -> key.applyAsDouble(centroids[i])).reversed())
			.mapToInt(Integer::intValue).toArray();
	}
}
