package mod.azure.azurelib.common.render;

/**
 * Stable merge sort of quad indices by a parallel {@code float[]} of keys.
 *
 * <p>Ordering is <em>descending</em> key.</p>
 */
final class AzQuadOrdering {

	private AzQuadOrdering() {}

	/**
	 * Sorts {@code indices[0..count)} in place by descending key.
	 *
	 * @param indices capacity must be at least {@code count}
	 * @param keys parallel key array; a quad's own key is {@code keys[indices[i]]}
	 * @param count number of live indices
	 * @param scratch merge scratch of the same capacity as {@code indices}
	 */
	static void sortDescendingStable(int[] indices, float[] keys, int count, int[] scratch) {
		if (count < 2) {
			return;
		}
		int[] src = indices;
		int[] dst = scratch;
		for (int width = 1; width < count; width <<= 1) {
			for (int start = 0; start < count; start += width << 1) {
				int mid = Math.min(start + width, count);
				int end = Math.min(start + (width << 1), count);
				merge(src, dst, keys, start, mid, end);
			}
			int[] swap = src;
			src = dst;
			dst = swap;
		}
		if (src != indices) {
			System.arraycopy(src, 0, indices, 0, count);
		}
	}

	private static void merge(int[] src, int[] dst, float[] keys, int start, int mid, int end) {
		int l = start, r = mid, d = start;
		while (l < mid && r < end) {
			// Strictly-greater takes from the right; ties stay left, so equal keys
			// keep their original order.
			dst[d++] = key(keys, src[r]) > key(keys, src[l]) ? src[r++] : src[l++];
		}
		while (l < mid) {
			dst[d++] = src[l++];
		}
		while (r < end) {
			dst[d++] = src[r++];
		}
	}

	/// NaN keys collapse to 0 rather than poisoning every comparison they touch.
	private static float key(float[] keys, int quad) {
		float value = keys[quad];
		return Float.isNaN(value) ? 0.0F : value;
	}
}
