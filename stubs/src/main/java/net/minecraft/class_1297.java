// Stand-in for the game's Entity: id, world, position, rotation (with the previous tick's values
// for lerping), size, name and a few flags.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;
import mod.azure.azurelib.common.hitbox.AzHitboxInteractions;
import mod.azure.azurelib.common.hitbox.AzHitboxState;
import mod.azure.azurelib.common.hitbox.AzHitboxStateAccessor;

import org.jetbrains.annotations.Nullable;

public class class_1297 implements AzAnimatorAccessor, AzHitboxStateAccessor {

	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private int id = NEXT_ID.incrementAndGet();
	private final UUID uuid = UUID.randomUUID();
	private final class_1299 type;
	private final class_1937 world;
	private double x, y, z;
	private double prevX, prevY, prevZ;
	private float yaw, pitch;
	public float prevYaw;
	public float field_6004;
	private boolean removed;
	private boolean onGround;
	public boolean invulnerable;
	@Nullable
	private String customName;

	public class_1297(class_1299 type, class_1937 world) {
		this.type = type;
		this.world = world;
	}

	public int method_5628() {
		return id;
	}

	/// Gives this entity the id its copy has on the other side (client and server share ids).
	public void setId(int id) {
		this.id = id;
	}

	public UUID method_5667() {
		return uuid;
	}

	public class_1299 method_5864() {
		return type;
	}

	public class_1937 method_37908() {
		return world;
	}

	public class_2561 method_5477() {
		return new class_2561(customName != null ? customName : type.name());
	}

	public void setCustomName(@Nullable String name) {
		this.customName = name;
	}

	public double method_23317() {
		return x;
	}

	public double method_23318() {
		return y;
	}

	public double method_23321() {
		return z;
	}

	public float method_36454() {
		return yaw;
	}

	public float method_36455() {
		return pitch;
	}

	public float method_17681() {
		return type.width();
	}

	public float method_17682() {
		return type.height();
	}

	public float eyeHeight() {
		return type.height() * 0.85F;
	}

	/// Moves the entity; the previous position is kept for lerping until the next {@link #tick}.
	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setRotation(float yaw, float pitch) {
		this.yaw = yaw;
		this.pitch = pitch;
	}

	/// Starts a tick: the current position and rotation become the previous ones.
	public void tick() {
		prevX = x;
		prevY = y;
		prevZ = z;
		prevYaw = yaw;
		field_6004 = pitch;
	}

	public class_238 method_5829() {
		double half = method_17681() / 2.0;
		return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
	}

	public class_243 method_30950(float partialTick) {
		return new class_243(prevX + (x - prevX) * partialTick, prevY + (y - prevY) * partialTick,
			prevZ + (z - prevZ) * partialTick);
	}

	public class_243 method_5836(float partialTick) {
		return method_30950(partialTick).method_1019(new class_243(0, eyeHeight(), 0));
	}

	public class_243 method_33571() {
		return new class_243(x, y + eyeHeight(), z);
	}

	/// The unit view direction from the lerped pitch and yaw (yaw 0 looks along +z).
	public class_243 method_5828(float partialTick) {
		double pitchRad = Math.toRadians(class_3532.method_16439(partialTick, field_6004, pitch));
		double yawRad = Math.toRadians(-class_3532.method_17821(partialTick, prevYaw, yaw));
		double horizontal = Math.cos(pitchRad);
		return new class_243(Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
	}

	public double method_5858(class_1297 other) {
		double dx = x - other.x, dy = y - other.y, dz = z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public boolean method_31481() {
		return removed;
	}

	/// Marks the entity removed and takes it out of its world.
	public void discard() {
		removed = true;
		world.removeEntity(this);
	}

	public boolean method_24828() {
		return onGround;
	}

	public void setOnGround(boolean onGround) {
		this.onGround = onGround;
	}

	public boolean method_5679(class_1282 source) {
		return removed || invulnerable;
	}

	/// The mod's mixin adds the animator slot (AzAnimatorAccessor) to every entity.
	@Nullable
	private AzAnimator<?, ?> animator;

	@Override
	public @Nullable AzAnimator<?, ?> azurelib$getAnimator() {
		return animator;
	}

	@Override
	public void azurelib$setAnimator(@Nullable AzAnimator<?, ?> animator) {
		this.animator = animator;
	}

	/// The game's duck interface, which this mod's mixin adds to every entity.
	@Nullable
	private AzHitboxState hitboxState;

	@Override
	@Nullable
	public AzHitboxState azurelib$getHitboxState() {
		return hitboxState;
	}

	@Override
	public void azurelib$setHitboxState(@Nullable AzHitboxState state) {
		this.hitboxState = state;
	}

	/// A player's use on this entity: a plain entity does nothing, so only this mod's mixin acts,
	/// through AzHitboxInteractions.
	public class_1269 interact(class_1657 player, class_1268 hand) {
		return AzHitboxInteractions.interact(player, this, hand);
	}

	@Override
	public String toString() {
		return type + "#" + id;
	}
}
