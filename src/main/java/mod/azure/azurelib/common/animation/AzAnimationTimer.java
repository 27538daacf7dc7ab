package mod.azure.azurelib.common.animation;

/**
 * An animator's clock: the game time plus the partial tick of the frame being animated, in ticks.
 */
public class AzAnimationTimer {
	private double animTime;

	/** Sets the clock for a frame, from the game time plus its partial tick. */
	public void tick(double gameTime) {
		this.animTime = gameTime;
	}

	/** The time of the frame being animated, in ticks. */
	public double getAnimTime() {
		return this.animTime;
	}
}
