package mod.azure.azurelib.common.animation.controller;

/**
 * A linear fade of a weight over a number of ticks. The fade's clock starts at the first {@link #update}
 * after {@link #start}.
 */
public final class AzWeightFade {
	private double from;
	private double to;
	private double length;
	private double startTime;
	private boolean active;

	public void start(double from, double to, double lengthTicks) {
		this.from = from;
		this.to = to;
		this.length = lengthTicks;
		this.startTime = Double.NaN;
		this.active = true;
	}

	/**
	 * The faded value at animation time {@code now}; the fade ends once it reaches its target.
	 */
	public double update(double now) {
		if (!this.active) {
			return this.to;
		}

		if (Double.isNaN(this.startTime)) {
			this.startTime = now;
		}

		double progress = this.length <= 0 ? 1 : Math.max(0, (now - this.startTime) / this.length);

		if (progress >= 1) {
			this.active = false;
			return this.to;
		}

		return this.from + (this.to - this.from) * progress;
	}

	public boolean isActive() {
		return this.active;
	}

	public void cancel() {
		this.active = false;
	}
}
