// Stand-in for the game's vertex format (VertexFormat) and its draw mode.
package net.minecraft;

public final class class_293 {

	private class_293() {
	}

	public enum class_5596 {
		LINES,
		/** Quads. */
		field_27382
	}
}
