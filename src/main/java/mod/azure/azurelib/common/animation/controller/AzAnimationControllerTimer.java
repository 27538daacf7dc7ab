package mod.azure.azurelib.common.animation.controller;

import mod.azure.azurelib.common.animation.AzAnimationTimer;

/**
 * A controller's playhead, in animation ticks, advanced from the animator's clock at the controller's speed.
 */
public final class AzAnimationControllerTimer {
	private final AzAnimationTimer clock;
	private double position;
	private double lastTime;

	AzAnimationControllerTimer(AzAnimationTimer clock) {
		this.clock = clock;
	}

	/** Moves the playhead to {@code ticks} as of the animator's current time. */
	public void seek(double ticks) {
		this.position = ticks;
		this.lastTime = this.clock.getAnimTime();
	}

	/** Puts the playhead at {@code ticks}; it moves from the next frame on. */
	void start(double ticks) {
		this.position = ticks;
		this.lastTime = Double.NaN;
	}

	/** The playhead in animation ticks. */
	public double position() {
		return this.position;
	}

	void advance(double speed) {
		double now = this.clock.getAnimTime();
		if (!Double.isNaN(this.lastTime)) {
			this.position += Math.max(0, now - this.lastTime) * speed;
		}
		this.lastTime = now;
	}
}
