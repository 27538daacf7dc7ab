package mod.azure.azurelib.common.animation.blend;

import java.util.ArrayList;
import java.util.List;

import mod.azure.azurelib.common.animation.AzAnimator;

/**
 * A two-dimensional blend space - authored sample positions on a plane blended
 * by gradient-band interpolation, so any arrangement of points gives a
 * continuous blend without a triangulation. The canonical case is locomotion
 * keyed by strafe and forward motion:
 *
 * <pre>{@code
 * AzBlendSpace2D.<PlayerEntity>builder(animator, "moving")
 *     .input((entity, partialTick) -> strafe, (entity, partialTick) -> forward)
 *     .sample(-1, 0, "strafe_left")
 *     .sample( 1, 0, "strafe_right")
 *     .sample( 0, 1, "walk_forward")
 *     .sample( 0, -1, "walk_backward")
 *     .sample( 0, 0, "idle")
 *     .syncPhase(true)
 *     .build()
 *     .addTo(root);
 * }</pre>
 *
 * @param <T> The animatable type
 */
public final class AzBlendSpace2D<T> extends AzBlendSpace<T> {
	private final double[] xs;
	private final double[] ys;
	private final AzBlendInput<T> inputX;
	private final AzBlendInput<T> inputY;
	private double manualX;
	private double manualY;
	private double smoothedX = Double.NaN;
	private double smoothedY = Double.NaN;

	private AzBlendSpace2D(Builder<T> builder) {
		super(builder.animator, builder.name, builder.settings, builder.points.stream().map(Point::animation).toList());

		this.xs = builder.points.stream().mapToDouble(Point::x).toArray();
		this.ys = builder.points.stream().mapToDouble(Point::y).toArray();
		this.inputX = builder.inputX;
		this.inputY = builder.inputY;
	}

	/**
	 * Starts building a two-dimensional blend space with the given base name
	 */
	public static <T> Builder<T> builder(AzAnimator<?, T> animator, String name) {
		return new Builder<>(animator, name);
	}

	/**
	 * Sets the manual input values. Only used for an axis that has no dynamic input
	 * function
	 */
	public void setInput(double x, double y) {
		this.manualX = x;
		this.manualY = y;
	}

	/**
	 * The smoothed X input last used to resolve the weights
	 */
	public double inputX() {
		return Double.isNaN(this.smoothedX) ? this.manualX : this.smoothedX;
	}

	/**
	 * The smoothed Y input last used to resolve the weights
	 */
	public double inputY() {
		return Double.isNaN(this.smoothedY) ? this.manualY : this.smoothedY;
	}

	@Override
	protected void computeWeights(T animatable, float partialTick, double smoothing, double[] dest) {
		double rawX = this.inputX == null ? this.manualX : this.inputX.get(animatable, partialTick);
		double rawY = this.inputY == null ? this.manualY : this.inputY.get(animatable, partialTick);

		this.smoothedX = approach(this.smoothedX, rawX, smoothing);
		this.smoothedY = approach(this.smoothedY, rawY, smoothing);

		AzBlendWeights.gradientBand(this.xs, this.ys, this.smoothedX, this.smoothedY, dest);
	}

	private static final class Point {
		private final double x;
		private final double y;
		private final String animation;

		private Point(double x, double y, String animation) {
			this.x = x;
			this.y = y;
			this.animation = animation;
		}

		public double x() {
			return this.x;
		}

		public double y() {
			return this.y;
		}

		public String animation() {
			return this.animation;
		}
	}

	public static final class Builder<T> extends AzBlendSpace.Builder<T, Builder<T>> {
		private final List<Point> points = new ArrayList<>();
		private AzBlendInput<T> inputX;
		private AzBlendInput<T> inputY;

		private Builder(AzAnimator<?, T> animator, String name) {
			super(animator, name);
		}

		/**
		 * The two dynamic inputs, read from the animatable every frame
		 */
		public Builder<T> input(AzBlendInput<T> x, AzBlendInput<T> y) {
			this.inputX = x;
			this.inputY = y;

			return this;
		}

		/**
		 * Adds a sample at {@code (x, y)} looping the named animation
		 */
		public Builder<T> sample(double x, double y, String animation) {
			this.points.add(new Point(x, y, animation));

			return this;
		}

		/**
		 * Builds the blend space, creating its looping sample controllers. Pass it to
		 * {@link AzBlendSpace#addTo} to register it
		 */
		public AzBlendSpace2D<T> build() {
			return new AzBlendSpace2D<>(this);
		}
	}
}
