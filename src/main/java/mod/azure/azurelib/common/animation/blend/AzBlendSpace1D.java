package mod.azure.azurelib.common.animation.blend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import mod.azure.azurelib.common.animation.AzAnimator;

/**
 * A one-dimensional blend space - a line of authored sample positions that one
 * continuous input selects and blends between by linear interpolation. The
 * canonical case is locomotion keyed by speed:
 *
 * <pre>{@code
 * AzBlendSpace1D.<PlayerEntity>builder(animator, "locomotion")
 *     .input((entity, partialTick) -> entity.getVelocity().horizontalLength())
 *     .sample(0, "idle")
 *     .sample(0.3, "walk")
 *     .sample(0.7, "run")
 *     .sample(1.0, "sprint")
 *     .syncPhase(true)
 *     .build()
 *     .addTo(root);
 * }</pre>
 *
 * <p>
 * Below the first sample or above the last the weight simply clamps there (the
 * space is linear and finite, not cyclic)
 *
 * @param <T> The animatable type
 */
public final class AzBlendSpace1D<T> extends AzBlendSpace<T> {
	private final double[] positions;
	private final AzBlendInput<T> input;
	private double manualInput;
	private double smoothedInput = Double.NaN;

	private AzBlendSpace1D(Builder<T> builder, List<Point> points) {
		super(builder.animator, builder.name, builder.settings, points.stream().map(Point::animation).toList());

		this.positions = points.stream().mapToDouble(Point::position).toArray();
		this.input = builder.input;
	}

	/**
	 * Starts building a one-dimensional blend space with the given base name
	 */
	public static <T> Builder<T> builder(AzAnimator<?, T> animator, String name) {
		return new Builder<>(animator, name);
	}

	/**
	 * Sets the manual input value. Only used when the builder was given no dynamic
	 * input function
	 */
	public void setInput(double input) {
		this.manualInput = input;
	}

	/**
	 * The smoothed input value last used to resolve the weights (the manual value
	 * before the first update)
	 */
	public double input() {
		return Double.isNaN(this.smoothedInput) ? this.manualInput : this.smoothedInput;
	}

	@Override
	protected void computeWeights(T animatable, float partialTick, double smoothing, double[] dest) {
		double raw = this.input == null ? this.manualInput : this.input.get(animatable, partialTick);

		this.smoothedInput = approach(this.smoothedInput, raw, smoothing);

		AzBlendWeights.linear(this.positions, this.smoothedInput, dest);
	}

	private static final class Point {
		private final double position;
		private final String animation;

		private Point(double position, String animation) {
			this.position = position;
			this.animation = animation;
		}

		public double position() {
			return this.position;
		}

		public String animation() {
			return this.animation;
		}
	}

	public static final class Builder<T> extends AzBlendSpace.Builder<T, Builder<T>> {
		private final List<Point> points = new ArrayList<>();
		private AzBlendInput<T> input;

		private Builder(AzAnimator<?, T> animator, String name) {
			super(animator, name);
		}

		/**
		 * The dynamic input, read from the animatable every frame
		 */
		public Builder<T> input(AzBlendInput<T> input) {
			this.input = input;

			return this;
		}

		/**
		 * Adds a sample at a position along the line, looping the named animation.
		 * Positions may be authored in any order - they are sorted at build
		 */
		public Builder<T> sample(double position, String animation) {
			this.points.add(new Point(position, animation));

			return this;
		}

		/**
		 * Builds the blend space, creating its looping sample controllers. Pass it to
		 * {@link AzBlendSpace#addTo} to register it
		 */
		public AzBlendSpace1D<T> build() {
			var ordered = new ArrayList<>(this.points);

			ordered.sort(Comparator.comparingDouble(Point::position));

			return new AzBlendSpace1D<>(this, ordered);
		}
	}
}
