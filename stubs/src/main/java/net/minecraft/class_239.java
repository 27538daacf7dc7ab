// Stand-in for the game's hit result (HitResult) and its type.
package net.minecraft;

public abstract class class_239 {

	private final class_243 pos;

	protected class_239(class_243 pos) {
		this.pos = pos;
	}

	public class_243 method_17784() {
		return pos;
	}

	public abstract class_240 method_17783();

	public enum class_240 {
		MISS,
		/** Block. */
		field_1332,
		ENTITY
	}
}
