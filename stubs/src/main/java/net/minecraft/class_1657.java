// Stand-in for the game's Player.
package net.minecraft;

public class class_1657 extends class_1309 {

	public boolean spectator;

	public class_1657(class_1937 world, String name) {
		super(class_1299.PLAYER, world);
		setCustomName(name);
	}

	/// Reach for entity interaction, in blocks.
	public double method_55755() {
		return 3.0;
	}

	public boolean method_7325() {
		return spectator;
	}

	@Override
	public float eyeHeight() {
		return 1.62F;
	}
}
