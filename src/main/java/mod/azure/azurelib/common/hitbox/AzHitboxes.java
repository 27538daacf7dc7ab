package mod.azure.azurelib.common.hitbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/**
 * Reads captured hitbox pose out of entities: live world-space boxes, raycasts, intersections,
 * the bounds union for culling, and the interaction box. Everything works on the pose stored in
 * each entity's {@link AzHitboxState}, rotated by the entity's current body yaw and cached per pose.
 */
public final class AzHitboxes {

	private AzHitboxes() {
		throw new UnsupportedOperationException();
	}

	// ---------------------------------------------------------------------------
	// state
	// ---------------------------------------------------------------------------

	/**
	 * The entity's state, or {@code null} for non-holders or when none is installed.
	 */
	@Nullable
	public static AzHitboxState getState(class_1297 entity) {
		if (!(entity instanceof AzHitboxHolder)) {
			return null;
		}
		return ((AzHitboxStateAccessor) entity).azurelib$getHitboxState();
	}

	/**
	 * The entity's state, created or rebuilt as needed for its current hitbox set. {@code null} for
	 * non-holders or when the set is missing or empty.
	 */
	@Nullable
	public static AzHitboxState getOrCreateState(class_1297 entity) {
		if (!(entity instanceof AzHitboxHolder holder)) {
			return null;
		}
		AzHitboxSet set = holder.getHitboxSet();
		if (set == null || set.isEmpty()) {
			return null;
		}
		AzHitboxStateAccessor accessor = (AzHitboxStateAccessor) entity;
		AzHitboxState state = accessor.azurelib$getHitboxState();
		if (state == null || state.set() != set) {
			state = new AzHitboxState(set);
			accessor.azurelib$setHitboxState(state);
		}
		return state;
	}

	/**
	 * The state, but only when its set is the entity's current hitbox set, the pose is live and an
	 * enabled box is active. Otherwise {@code null}, so every query below falls back to entity-box
	 * behavior.
	 */
	@Nullable
	public static AzHitboxState getLiveState(class_1297 entity) {
		AzHitboxState state = getState(entity);
		if (state == null || state.set() != ((AzHitboxHolder) entity).getHitboxSet()) {
			return null;
		}
		return state.isLive(entity.method_37908().method_8510()) && state.hasEnabledActive(entity) ? state : null;
	}

	/**
	 * Whether the entity has a captured pose that applies: its set is current, recent enough,
	 * and at least one box participating in queries ({@link AzHitboxHolder#isHitboxEnabled})
	 * is active.
	 */
	public static boolean hasLivePose(class_1297 entity) {
		return getLiveState(entity) != null;
	}

	/**
	 * The world-space box for a named box, or {@code null} when there is no live pose, the
	 * name is unknown, or the box is inactive or disabled.
	 */
	@Nullable
	public static AzOrientedBox getWorldBox(class_1297 entity, String name) {
		AzHitboxState state = getLiveState(entity);
		if (state == null) {
			return null;
		}
		int index = state.set().indexOf(name);
		if (index < 0) {
			return null;
		}
		return state.worldBoxes(entity)[index];
	}

	/**
	 * All active, enabled boxes in world space, in set order. Empty without a live pose.
	 */
	public static List<AzHitboxHit> getActiveHitboxes(class_1297 entity) {
		return getActiveHitboxes(entity, hitbox -> true);
	}

	/**
	 * All active, enabled boxes passing {@code filter}, in set order. Empty without a live pose.
	 */
	public static List<AzHitboxHit> getActiveHitboxes(class_1297 entity, Predicate<AzHitbox> filter) {
		AzHitboxState state = getLiveState(entity);
		if (state == null) {
			return List.of();
		}
		AzOrientedBox[] boxes = state.worldBoxes(entity);
		ArrayList<AzHitboxHit> result = new ArrayList<>(boxes.length);
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i] != null && filter.test(state.set().get(i))) {
				result.add(new AzHitboxHit(entity, state.set().get(i), i, boxes[i], boxes[i].center()));
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------------
	// queries
	// ---------------------------------------------------------------------------

	/**
	 * The nearest active, enabled box intersected from {@code from} towards {@code to}, or empty when
	 * no box is hit.
	 */
	public static Optional<AzHitboxHit> raycast(class_1297 entity, class_243 from, class_243 to) {
		return raycast(entity, from, to, hitbox -> true);
	}

	/**
	 * The nearest active, enabled box passing {@code filter} intersected from {@code from} towards
	 * {@code to}, or empty when no box is hit.
	 */
	public static Optional<AzHitboxHit> raycast(class_1297 entity, class_243 from, class_243 to, Predicate<AzHitbox> filter) {
		return raycast(entity, from, to, 0.0, true, filter);
	}

	/**
	 * The nearest active, enabled, filtered box the segment reaches, each candidate inflated by
	 * {@code inflate} and clipped in its own rotated frame. {@code hitIfInside} is passed on to the
	 * clip and decides whether a segment starting inside a box counts as a hit. Empty without a
	 * live pose.
	 */
	static Optional<AzHitboxHit> raycast(class_1297 entity, class_243 from, class_243 to, double inflate, boolean hitIfInside, Predicate<AzHitbox> filter) {
		AzHitboxState state = getLiveState(entity);
		if (state == null) {
			return Optional.empty();
		}
		AzOrientedBox[] boxes = state.worldBoxes(entity);
		double best = Double.MAX_VALUE;
		int bestIndex = -1;
		AzOrientedBox bestBox = null;
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i] == null || !filter.test(state.set().get(i))) {
				continue;
			}
			AzOrientedBox box = boxes[i].inflate(inflate);
			double t = box.clipFraction(from, to, hitIfInside);
			if (t >= 0.0 && t < best) {
				best = t;
				bestIndex = i;
				bestBox = box;
			}
		}
		if (bestIndex < 0) {
			return Optional.empty();
		}
		class_243 location = from.method_1019(to.method_1020(from).method_1021(best));
		return Optional.of(new AzHitboxHit(entity, state.set().get(bestIndex), bestIndex, bestBox, location));
	}

	/**
	 * All active, enabled boxes intersecting the AABB, in set order.
	 */
	public static List<AzHitboxHit> getIntersecting(class_1297 entity, class_238 area) {
		return getIntersecting(entity, area, hitbox -> true);
	}

	/**
	 * All active, enabled boxes passing {@code filter} intersecting the AABB, in set order.
	 * The broad phase rejects against the overall bounds before the per-box tests run.
	 */
	public static List<AzHitboxHit> getIntersecting(class_1297 entity, class_238 area, Predicate<AzHitbox> filter) {
		AzHitboxState state = getLiveState(entity);
		if (state == null) {
			return List.of();
		}
		class_238 bounds = state.worldBounds(entity);
		if (bounds == null || !bounds.method_994(area)) {
			return List.of();
		}
		AzOrientedBox[] boxes = state.worldBoxes(entity);
		AzOrientedBox areaBox = AzOrientedBox.of(area);
		ArrayList<AzHitboxHit> result = new ArrayList<>();
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i] != null && filter.test(state.set().get(i)) && boxes[i].intersects(areaBox)) {
				result.add(new AzHitboxHit(entity, state.set().get(i), i, boxes[i], boxes[i].center()));
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------------
	// render
	// ---------------------------------------------------------------------------

	/**
	 * The bounds for the frustum cull: the given entity box unioned with the captured pose
	 * bounds, so a box reaching outside the entity's box is not culled.
	 */
	public static class_238 getCullingBox(class_1297 entity, class_238 original) {
		AzHitboxState state = getLiveState(entity);
		if (state == null) {
			return original;
		}
		class_238 bounds = state.worldBounds(entity);
		return bounds == null ? original : original.method_991(bounds);
	}

	// ---------------------------------------------------------------------------
	// interaction
	// ---------------------------------------------------------------------------

	/**
	 * The conservative interaction box: the given entity box unioned with the bounds of every
	 * active, enabled pickable box. With no live pose the given box is returned unchanged.
	 */
	public static class_238 getInteractionBox(class_1297 entity, class_238 original) {
		AzHitboxState state = getLiveState(entity);
		if (state == null) {
			return original;
		}
		AzOrientedBox[] boxes = state.worldBoxes(entity);
		class_238 result = original;
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i] != null && state.set().get(i).role().isPickable()) {
				result = result.method_991(boxes[i].bounds());
			}
		}
		return result;
	}

	/**
	 * Whether any active, enabled, filtered box exists.
	 */
	static boolean hasActive(class_1297 entity, AzHitboxState state, Predicate<AzHitbox> filter) {
		for (int i = 0; i < state.size(); i++) {
			if (state.isActive(i) && state.isEnabled(entity, i) && filter.test(state.set().get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The entity's most recent hit, or {@code null} when it was not recorded in the current tick.
	 */
	@Nullable
	public static AzHitboxHit getLastHit(class_1297 entity) {
		AzHitboxState state = getState(entity);
		if (state == null || state.lastHit == null) {
			return null;
		}
		if (entity.method_37908().method_8510() - state.lastHitTime > 0L) {
			return null; // only valid in the tick it was recorded
		}
		return state.lastHit;
	}

	// ---------------------------------------------------------------------------
	// internals
	// ---------------------------------------------------------------------------

	/**
	 * The body yaw the boxes rotate with: the living body yaw, falling back to the entity yaw
	 * for non-living entities.
	 */
	public static float bodyYaw(class_1297 entity) {
		return entity instanceof class_1309 living ? living.field_6283 : entity.method_36454();
	}

	private static final double MAX_OVERHANG = 32.0;
	private static volatile double maxOverhang;

	/**
	 * The largest amount (max {@value MAX_OVERHANG} blocks) any captured hitbox bounds has ever
	 * reached past its entity's bounding box.
	 */
	public static double maxOverhang() {
		return maxOverhang;
	}

	/**
	 * Widens {@link #maxOverhang} to cover how far a captured bounds reaches past the entity box.
	 */
	static void noteOverhang(class_238 entityBox, class_238 hitboxBounds) {
		double overhang = Math.max(
			Math.max(entityBox.field_1323 - hitboxBounds.field_1323, hitboxBounds.field_1320 - entityBox.field_1320),
			Math.max(
				Math.max(entityBox.field_1322 - hitboxBounds.field_1322, hitboxBounds.field_1325 - entityBox.field_1325),
				Math.max(entityBox.field_1321 - hitboxBounds.field_1321, hitboxBounds.field_1324 - entityBox.field_1324)
			)
		);
		if (overhang > maxOverhang) {
			maxOverhang = Math.min(MAX_OVERHANG, overhang);
		}
	}
}
