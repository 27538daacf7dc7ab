// Stand-in for the game's projectile entity (ProjectileEntity): each tick it moves by its velocity
// and hurts the first living entity the move hits, with itself as the direct source and its owner
// as the attacker.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1676 extends class_1297 {

	public static final class_1299 TYPE = new class_1299(new class_2960("minecraft", "arrow"), "Arrow", 0.5F, 0.5F, 4);

	@Nullable
	private final class_1297 owner;
	private final float damage;
	public class_243 velocity = new class_243(0, 0, 0);

	public class_1676(class_1937 world, @Nullable class_1297 owner, float damage) {
		super(TYPE, world);
		this.owner = owner;
		this.damage = damage;
	}

	@Override
	public void tick() {
		super.tick();
		class_243 from = new class_243(method_23317(), method_23318(), method_23321());
		class_243 to = from.method_1019(velocity);
		class_238 area = new class_238(from.field_1352, from.field_1351, from.field_1350, to.field_1352, to.field_1351,
			to.field_1350).method_1014(1.0);
		class_3966 hit = class_1675.getEntityCollision(method_37908(), this, from, to, area,
			entity -> entity != owner && !(entity instanceof class_1676), 0.3F);
		if (hit != null && hit.method_17782() instanceof class_1309 target) {
			target.damage(new class_1282(this, owner), damage);
			discard();
			return;
		}
		setPos(to.field_1352, to.field_1351, to.field_1350);
	}
}
