package mod.azure.azurelib.common.hitbox;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3966;

import org.jetbrains.annotations.Nullable;

/**
 * Routes entity ray and point tests through hitboxes. A thread-local context
 * holds the current query, the candidate entity whose bounding box is being
 * tested, and the hitbox hit accepted per entity so the final result can be
 * attributed to a box.
 */
public final class AzHitboxCollision {

    /**
     * What a query means for box hits - filters live on
     * {@link AzHitbox#isPickable} / {@link AzHitbox#blocksProjectiles}.
     */
    public enum Query {
        /** Picking: every role but ANCHOR. */
        PICK(AzHitbox::isPickable),
        /** Projectiles: COMBAT boxes only. */
        PROJECTILE(AzHitbox::blocksProjectiles);

        private final Predicate<AzHitbox> filter;

        Query(Predicate<AzHitbox> filter) {
            this.filter = filter;
        }

        public Predicate<AzHitbox> filter() {
            return filter;
        }
    }

    private static final class Context {

        Query query = Query.PICK;
        @Nullable
        class_1297 candidate;
        /** Accepted hit per entity, attributed when the query finishes. */
        final Map<class_1297, AzHitboxHit> hits = new IdentityHashMap<>();
    }

    @FunctionalInterface
    public interface SearchFunction {
        List<class_1297> search(class_238 area);
    }

    private static final ThreadLocal<Context> CONTEXT = ThreadLocal.withInitial(Context::new);

    private AzHitboxCollision() {
        throw new UnsupportedOperationException();
    }

    /**
     * Open a query (call before the per-entity loop / spatial query).
     */
    public static void begin(Query query) {
        Context ctx = CONTEXT.get();
        ctx.query = query;
        ctx.candidate = null;
        ctx.hits.clear();
    }

    /**
     * Search an area widened by the largest hitbox overhang, keeping entities whose
     * bounding box or live hitbox bounds intersect the original area.
     */
    public static List<class_1297> findCandidates(class_238 area, SearchFunction search) {
        double overhang = AzHitboxes.maxOverhang();
        if (overhang <= 0.0) {
            return search.search(area);
        }
        List<class_1297> found = search.search(area.method_1014(overhang));
        List<class_1297> result = new ArrayList<>(found.size());
        for (class_1297 entity : found) {
            if (entity.method_5829().method_994(area)) {
                result.add(entity);
                continue;
            }
            AzHitboxState state = AzHitboxes.getLiveState(entity);
            if (state != null) {
                class_238 bounds = state.worldBounds(entity);
                if (bounds != null && bounds.method_994(area)) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    /**
     * Capture the candidate entity as its bounding box is read, so the
     * following clip or contains test is attributed to it.
     */
    public static class_238 captureCandidate(class_1297 candidate, class_238 boundingBox) {
        CONTEXT.get().candidate = candidate;
        return boundingBox;
    }

    /**
     * @return the candidate's live state if it has an active box matching the
     *         query's filter, otherwise {@code null}
     */
    @Nullable
    private static AzHitboxState collidableState(Context ctx) {
        class_1297 candidate = ctx.candidate;
        if (candidate == null) {
            return null;
        }
        AzHitboxState state = AzHitboxes.getLiveState(candidate);
        return state != null && AzHitboxes.hasActive(candidate, state, ctx.query.filter()) ? state : null;
    }

    /**
     * Replacement for the bounding-box clip of the captured candidate. With
     * {@code keepEntityBox} the vanilla result still counts; otherwise only the
     * hitboxes do.
     *
     * @return the hit location, if any, as with the vanilla raycast
     */
    public static Optional<class_243> clip(class_238 inflated, class_243 from, class_243 to,
            Supplier<Optional<class_243>> vanilla) {
        Context ctx = CONTEXT.get();
        AzHitboxState state = collidableState(ctx);
        if (state == null) {
            return vanilla.get();
        }
        class_1297 candidate = ctx.candidate;
        double inflate = inflationOf(candidate, inflated);
        Optional<AzHitboxHit> hit = AzHitboxes.raycast(candidate, from, to, inflate, false, ctx.query.filter());
        boolean keepEntityBox = state.set().keepEntityBox();
        if (hit.isEmpty()) {
            ctx.hits.remove(candidate);
            return keepEntityBox ? vanilla.get() : Optional.empty();
        }
        class_243 location = hit.get().location();
        if (keepEntityBox) {
            Optional<class_243> boxHit = vanilla.get();
            if (boxHit.isPresent() && from.method_1025(boxHit.get()) < from.method_1025(location)) {
                // the entity box is hit first, so it wins over the hitbox
                ctx.hits.remove(candidate);
                return boxHit;
            }
        }
        ctx.hits.put(candidate, hit.get());
        return Optional.of(location);
    }

    /**
     * Replacement for the bounding-box contains test of the captured candidate.
     *
     * @return whether the point is inside any active box matching the query's
     *         filter, under the inflation the caller applied to {@code inflated}
     */
    public static boolean contains(class_238 inflated, class_243 point, BooleanSupplier vanilla) {
        Context ctx = CONTEXT.get();
        AzHitboxState state = collidableState(ctx);
        if (state == null) {
            return vanilla.getAsBoolean();
        }
        class_1297 candidate = ctx.candidate;
        double inflate = inflationOf(candidate, inflated);
        AzOrientedBox[] boxes = state.worldBoxes(candidate);
        for (int i = 0; i < boxes.length; i++) {
            AzHitbox hitbox = state.set().get(i);
            if (boxes[i] != null && ctx.query.filter().test(hitbox)
                    && boxes[i].inflate(inflate).contains(point)) {
                ctx.hits.put(candidate, new AzHitboxHit(candidate, hitbox, i, boxes[i], point));
                return true;
            }
        }
        return state.set().keepEntityBox() && vanilla.getAsBoolean();
    }

    /**
     * Close a projectile query and attribute its result to a hitbox.
     *
     * @param result the per-entity loop's result
     * @return for an entity with a recorded hitbox hit, a new result at the
     *         hitbox hit location; otherwise {@code result} unchanged
     */
    @Nullable
    public static class_3966 finishProjectileQuery(@Nullable class_3966 result, class_1297 projectile) {
        Context ctx = CONTEXT.get();
        ctx.candidate = null;
        if (result == null) {
            ctx.hits.clear();
            return null;
        }
        AzHitboxHit hit = ctx.hits.get(result.method_17782());
        ctx.hits.clear();
        if (hit == null) {
            return result;
        }
        // damage attribution is recorded on the server only
        if (!projectile.method_37908().method_8608()) {
            AzHitboxDamageTracker.recordProjectileHit(projectile, hit);
        }
        return new class_3966(result.method_17782(), hit.location());
    }

    /**
     * The inflation the caller applied to {@code inflated}: half its width
     * gain over the raw bounding box.
     */
    private static double inflationOf(class_1297 candidate, class_238 inflated) {
        double inflate = (inflated.method_17939() - candidate.method_5829().method_17939()) * 0.5;
        return Math.max(0.0, inflate);
    }
}
