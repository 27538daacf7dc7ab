// Stand-in for the game's projectile helper (ProjectileUtil): the entity a projectile's move hits,
// and the entity a view ray picks. In the game this mod's mixins route both loops through
// AzHitboxCollision; the stand-in makes those calls at the same points.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

import mod.azure.azurelib.common.hitbox.AzHitboxCollision;

import org.jetbrains.annotations.Nullable;

public final class class_1675 {

	private class_1675() {
	}

	/// The nearest entity in {@code area} whose box, grown by {@code margin}, the move
	/// {@code from -> to} crosses; hitbox calls as the mod's mixins make them.
	@Nullable
	public static class_3966 getEntityCollision(class_1937 world, class_1297 projectile, class_243 from, class_243 to,
			class_238 area, Predicate<class_1297> filter, float margin) {
		AzHitboxCollision.begin(AzHitboxCollision.Query.PROJECTILE);
		double best = Double.MAX_VALUE;
		class_3966 result = null;
		for (class_1297 entity : AzHitboxCollision.findCandidates(area, a -> world.getOtherEntities(projectile, a, filter))) {
			class_238 box = AzHitboxCollision.captureCandidate(entity, entity.method_5829()).method_1014(margin);
			Optional<class_243> hit = AzHitboxCollision.clip(box, from, to, () -> box.clip(from, to));
			if (hit.isPresent() && from.method_1025(hit.get()) < best) {
				best = from.method_1025(hit.get());
				result = new class_3966(entity, hit.get());
			}
		}
		return AzHitboxCollision.finishProjectileQuery(result, projectile);
	}

	/// The entity in {@code area} that the view ray {@code from -> to} picks: one whose box holds
	/// {@code from}, else the nearest crossed within {@code maxDistanceSqr}; hitbox calls as the
	/// mod's mixins make them.
	@Nullable
	public static class_3966 raycast(class_1297 viewer, class_243 from, class_243 to, class_238 area,
			Predicate<class_1297> filter, double maxDistanceSqr) {
		AzHitboxCollision.begin(AzHitboxCollision.Query.PICK);
		double best = maxDistanceSqr;
		class_3966 result = null;
		for (class_1297 entity : AzHitboxCollision.findCandidates(area, a -> viewer.method_37908().getOtherEntities(viewer, a, filter))) {
			class_238 box = AzHitboxCollision.captureCandidate(entity, entity.method_5829());
			if (AzHitboxCollision.contains(box, from, () -> box.contains(from))) {
				return new class_3966(entity, from);
			}
			Optional<class_243> hit = AzHitboxCollision.clip(box, from, to, () -> box.clip(from, to));
			if (hit.isPresent() && from.method_1025(hit.get()) < best) {
				best = from.method_1025(hit.get());
				result = new class_3966(entity, hit.get());
			}
		}
		return result;
	}
}
