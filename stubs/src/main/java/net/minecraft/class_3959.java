// Stand-in for the game's raycast context (RaycastContext): the segment, what to collide with and
// the entity casting.
package net.minecraft;

public record class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {

	public enum class_3960 {
		/** Collision shapes. */
		field_17558
	}

	public enum class_242 {
		/** No fluids. */
		field_1348
	}
}
