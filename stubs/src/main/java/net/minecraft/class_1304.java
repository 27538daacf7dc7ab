// Stand-in for the game's equipment slot (EquipmentSlot).
package net.minecraft;

public enum class_1304 {
	/** Main hand. */
	field_6173,
	/** Off hand. */
	field_6171,
	/** Head. */
	field_6169,
	/** Chest. */
	field_6174,
	/** Legs. */
	field_6172,
	/** Feet. */
	field_6166,
	/** Body (animal armour). */
	field_48824
}
