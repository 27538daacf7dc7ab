package mod.azure.azurelib.common.animation.play_behavior;

/**
 * What a controller does when an animation of its sequence reaches its end.
 */
public enum AzPlayBehaviors {
	/** Go on to the next animation of the sequence; the default. */
	PLAY_ONCE,
	/** Start the animation over, for as long as the sequence runs. */
	LOOP
}
