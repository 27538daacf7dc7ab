// Stand-in for the game's server-side player (ServerPlayer).
package net.minecraft;

public class class_3222 extends class_1657 {

	public class_3222(class_1937 world, String name) {
		super(world, name);
	}
}
