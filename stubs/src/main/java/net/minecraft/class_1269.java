// Stand-in for the game's interaction result (ActionResult).
package net.minecraft;

public enum class_1269 {
	SUCCESS,
	/** Pass. */
	field_5811
}
