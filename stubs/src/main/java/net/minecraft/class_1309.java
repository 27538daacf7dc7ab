// Stand-in for the game's LivingEntity: body and head yaw (with previous values) and equipment.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

import mod.azure.azurelib.common.hitbox.AzHitboxDamageTracker;
import mod.azure.azurelib.common.hitbox.AzHitboxHit;
import mod.azure.azurelib.common.hitbox.AzHitboxHolder;

public class class_1309 extends class_1297 {

	public float field_6283;
	public float field_6220;
	public float field_6241;
	public float field_6259;
	public float health = 20.0F;
	private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

	public class_1309(class_1299 type, class_1937 world) {
		super(type, world);
	}

	public class_1799 method_6118(class_1304 slot) {
		return equipment.getOrDefault(slot, class_1799.field_8037);
	}

	public void equipStack(class_1304 slot, class_1799 stack) {
		equipment.put(slot, stack);
	}

	/// Hurts the entity unless it is invulnerable to the source. This mod's mixins first pass the
	/// amount through AzHitboxDamageTracker.applyHurt, then take the accepted hit and call
	/// AzHitboxHolder.onHitboxDamaged for it.
	public boolean damage(class_1282 source, float amount) {
		amount = AzHitboxDamageTracker.applyHurt(this, source, amount);
		boolean hurt = !method_5679(source);
		if (hurt) {
			health -= amount;
		}
		AzHitboxHit hit = AzHitboxDamageTracker.takeAccepted(this, source);
		if (hit != null && this instanceof AzHitboxHolder holder) {
			holder.onHitboxDamaged(hit, source, amount);
		}
		return hurt;
	}

	@Override
	public void tick() {
		super.tick();
		field_6220 = field_6283;
		field_6259 = field_6241;
	}
}
