// Stand-in for the game's item display context (ItemDisplayContext).
package net.minecraft;

public enum class_811 {
	NONE,
	THIRD_PERSON_LEFT_HAND,
	THIRD_PERSON_RIGHT_HAND,
	/** First person, left hand. */
	field_4321,
	/** First person, right hand. */
	field_4322,
	HEAD,
	GUI,
	GROUND,
	FIXED
}
