package mod.azure.azurelib.common.animation;

/**
 * Settings of an animator.
 *
 * @param discontinuityTicks A gap between two frames of one animatable longer than this many ticks counts as
 *                           a discontinuity: pose modifiers snap instead of simulating across it
 */
public record AzAnimatorConfig(double discontinuityTicks) {
	public static AzAnimatorConfig defaultConfig() {
		return new AzAnimatorConfig(20);
	}
}
