// Stand-in for the game's armour material (ArmorMaterial); class_9196 is one of its texture layers.
package net.minecraft;

public final class class_1741 {

	private class_1741() {
	}

	public record class_9196(class_2960 texture) {
	}
}
