// Stand-in for the game's registry keys (RegistryKeys); each key names the registry of one kind of value.
package net.minecraft;

public record class_7924<T>(String name) {

	public static final class_7924<class_1792> field_41197 = new class_7924<>("item");
}
