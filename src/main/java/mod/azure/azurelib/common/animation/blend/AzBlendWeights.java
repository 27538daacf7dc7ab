package mod.azure.azurelib.common.animation.blend;

import java.util.Arrays;

/**
 * The stateless weight-resolution math behind the blend spaces. All functions
 * write into a caller-supplied array, one slot per sample, so resolving weights
 * does not allocate per frame
 */
public final class AzBlendWeights {
	private AzBlendWeights() {
	}

	/**
	 * Resolves one-dimensional blend weights: the input selects the segment it falls
	 * inside between consecutive sample positions and splits it linearly, giving a
	 * continuous weighting that only ever involves two adjacent samples.
	 * {@code positions} must be ascending. Below the first position or above the
	 * last the first/last sample gets full weight - the space is finite and does
	 * not wrap
	 *
	 * @param dest The output weights, index-parallel to {@code positions}, and
	 *             written in full (zeros included)
	 */
	public static void linear(double[] positions, double input, double[] dest) {
		int count = positions.length;

		Arrays.fill(dest, 0, count, 0);

		if (count == 0) {
			return;
		}

		if (count == 1 || input <= positions[0]) {
			dest[0] = 1;

			return;
		}

		if (input >= positions[count - 1]) {
			dest[count - 1] = 1;

			return;
		}

		for (int i = 0; i < count - 1; i++) {
			double from = positions[i];
			double to = positions[i + 1];

			if (input <= to) {
				double span = to - from;
				double t = span <= 0 ? 1 : (input - from) / span;

				dest[i] = 1 - t;
				dest[i + 1] = t;

				return;
			}
		}

		dest[count - 1] = 1;
	}

	/**
	 * Resolves two-dimensional weights by gradient-band interpolation: each sample's
	 * weight is the smallest of its per-neighbour terms, where a term is 1 at the
	 * sample itself and falls linearly to 0 at the neighbour along the line between
	 * them, clamped to 0-1. The weights are then normalized to sum to 1. If no
	 * sample has any weight, the nearest sample gets full weight
	 */
	public static void gradientBand(double[] xs, double[] ys, double x, double y, double[] dest) {
		int count = xs.length;

		if (count == 0) {
			return;
		}

		double total = 0;
		for (int i = 0; i < count; i++) {
			// The band weight of sample i is the minimum over its neighbours of
			// min(1, h), where h is 1 at sample i and 0 at the neighbour
			double weight = 1;
			for (int j = 0; j < count && weight > 0; j++) {
				if (i == j) {
					continue;
				}

				double dx = xs[j] - xs[i];
				double dy = ys[j] - ys[i];
				double lengthSq = dx * dx + dy * dy;

				if (lengthSq <= 0) {
					continue;
				}

				double h = 1 - ((x - xs[i]) * dx + (y - ys[i]) * dy) / lengthSq;

				weight = Math.clamp(Math.min(1, h), 0, weight);
			}

			dest[i] = weight;

			total += weight;
		}

		if (total > 0) {
			for (int i = 0; i < count; i++) {
				dest[i] /= total;
			}

			return;
		}

		// No sample has any band weight at this input - fall back to the nearest
		// sample rather than dividing by zero
		int nearest = 0;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			double dx = x - xs[i];
			double dy = y - ys[i];
			double distance = dx * dx + dy * dy;

			dest[i] = 0;

			if (distance < best) {
				best = distance;
				nearest = i;
			}
		}

		dest[nearest] = 1;
	}

	/**
	 * Resolves per-sample controller weights for a blend space at {@code overall}
	 * weight by sequential layering: starting from {@code 1 - overall}, each sample's
	 * scaled weight is added to the running total and its controller weight is its
	 * share of that total. The results are written into {@code dest},
	 * index-parallel to {@code sampleWeights}; samples with no weight get 0
	 */
	public static void layered(double[] sampleWeights, double overall, double[] dest) {
		double accumulated = 1 - overall;

		for (int i = 0; i < sampleWeights.length; i++) {
			double w = overall * sampleWeights[i];

			if (w <= 0) {
				dest[i] = 0;

				continue;
			}

			accumulated += w;

			// accumulated >= w > 0 always holds here, overall > 0 guarantees it
			dest[i] = w / accumulated;
		}
	}
}
