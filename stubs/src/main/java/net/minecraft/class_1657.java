// Stand-in for the game's Player.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1657 extends class_1309 {

	public boolean spectator;
	public float attackDamage = 1.0F;

	public class_1657(class_1937 world, String name) {
		super(class_1299.PLAYER, world);
		setCustomName(name);
	}

	/// Reach for entity interaction, in blocks.
	public double method_55755() {
		return 3.0;
	}

	/// Attacks the target with this player as the direct source and the attacker.
	public void attack(class_1297 target) {
		if (target instanceof class_1309 living) {
			living.damage(new class_1282(this, this), attackDamage);
		}
	}

	/// The entity this player looks at within interaction range, picked as the game client does.
	@Nullable
	public class_3966 pickEntity() {
		class_243 eye = method_33571();
		class_243 end = eye.method_1019(method_5828(1.0F).method_1021(method_55755()));
		class_238 area = new class_238(eye.field_1352, eye.field_1351, eye.field_1350, end.field_1352, end.field_1351,
			end.field_1350).method_1014(1.0);
		return class_1675.raycast(this, eye, end, area, entity -> !(entity instanceof class_1657 p && p.method_7325()),
			method_55755() * method_55755());
	}

	public boolean method_7325() {
		return spectator;
	}

	@Override
	public float eyeHeight() {
		return 1.62F;
	}
}
