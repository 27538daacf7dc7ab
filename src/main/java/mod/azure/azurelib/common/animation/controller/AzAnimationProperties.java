/*
 * Holds an animation's speed multiplier and end behavior; the with methods return changed copies,
 * so an entry's operator can derive its own properties without touching the controller's.
 */
package mod.azure.azurelib.common.animation.controller;

import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;

/**
 * How an animation plays: its speed and what happens at its end.
 */
public record AzAnimationProperties(double animationSpeed, AzPlayBehaviors playBehavior) {
	/**
	 * Normal speed; at its end, the sequence goes on to the next entry.
	 */
	public static final AzAnimationProperties DEFAULT = new AzAnimationProperties(1, AzPlayBehaviors.PLAY_ONCE);

	public AzAnimationProperties withAnimationSpeed(double animationSpeed) {
		return new AzAnimationProperties(animationSpeed, this.playBehavior);
	}

	public AzAnimationProperties withPlayBehavior(AzPlayBehaviors playBehavior) {
		return new AzAnimationProperties(this.animationSpeed, playBehavior);
	}
}
