// Stand-in for the game's damage source (DamageSource).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public record class_1282(@Nullable class_1297 direct, @Nullable class_1297 attacker) {

	@Nullable
	public class_1297 method_5526() {
		return direct;
	}

	@Nullable
	public class_1297 method_5529() {
		return attacker;
	}
}
