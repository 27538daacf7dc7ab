// Stand-in for the game's tag key (TagKey): a tag id within one registry.
package net.minecraft;

public record class_6862<T>(class_7924<T> registry, class_2960 id) {

	public static <T> class_6862<T> method_40092(class_7924<T> registry, class_2960 id) {
		return new class_6862<>(registry, id);
	}
}
