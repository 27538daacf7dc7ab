package mod.azure.azurelib.common.hitbox;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves server-side damage and interactions to hitboxes.
 *
 * <p>Melee and interact claims are validated on the server and stored per
 * player; projectile hits are recorded per projectile. A claim carries the
 * target id, box index, location and game time, and is consumed by the next
 * matching hurt or interaction on the same target within one tick.
 */
public final class AzHitboxDamageTracker {

    // extra reach on top of the player's interaction range when validating a claim
    private static final double CLAIM_TOLERANCE = 1.5;

    private record Claim(int targetId, int index, class_243 location, long time) {
    }

    private static final Map<class_3222, Claim> MELEE_CLAIMS = new WeakHashMap<>();
    private static final Map<class_3222, Claim> INTERACT_CLAIMS = new WeakHashMap<>();
    private static final Map<class_1297, Claim> PROJECTILE_CLAIMS = new WeakHashMap<>();

    private AzHitboxDamageTracker() {
        throw new UnsupportedOperationException();
    }

    /**
     * Validate a client-reported melee hit against the server's state. An invalid
     * index, a wrong role, a disabled box or an out-of-reach box leaves no claim,
     * so {@code applyHurt} keeps vanilla damage.
     */
    public static void claimMelee(class_3222 player, class_1297 target, int index) {
        Claim claim = validateClaim(player, target, index, AzHitboxRole.COMBAT);
        if (claim != null) {
            MELEE_CLAIMS.put(player, claim);
        }
    }

    /**
     * Same as {@link #claimMelee} for {@link AzHitboxRole#INTERACT} boxes.
     */
    public static void claimInteract(class_3222 player, class_1297 target, int index) {
        Claim claim = validateClaim(player, target, index, AzHitboxRole.INTERACT);
        if (claim != null) {
            INTERACT_CLAIMS.put(player, claim);
        }
    }

    @Nullable
    private static Claim validateClaim(class_3222 player, class_1297 target, int index, AzHitboxRole role) {
        AzHitboxState state = AzHitboxes.getOrCreateState(target);
        if (state == null || index < 0 || index >= state.size()
                || state.set().get(index).role() != role || !state.isEnabled(target, index)) {
            return null;
        }

        final class_243 eye = player.method_33571();
        final double reach = player.method_55755() + CLAIM_TOLERANCE;
        final long now = target.method_37908().method_8510();
        final class_243 location;
        if (state.isLive(now)) {
            // live boxes: check the box itself and locate the hit along the view ray
            final AzOrientedBox box = state.worldBoxes(target)[index];
            if (box == null || box.distanceToSqr(eye) > reach * reach) {
                return null;
            }
            final class_243 end = eye.method_1019(player.method_5828(1.0F).method_1021(reach + 1.0));
            final double t = box.clipFraction(eye, end, true);
            location = t >= 0.0 ? eye.method_1019(end.method_1020(eye).method_1021(t)) : box.closestPoint(eye);
        } else {
            // no live boxes: coarse check against the bounding box grown by the max reach
            final double maxReach = state.set().resolveMaxReach(target);
            final AzOrientedBox area = AzOrientedBox.of(target.method_5829().method_1014(maxReach));
            if (area.distanceToSqr(eye) > reach * reach) {
                return null;
            }
            location = target.method_5829().method_1005();
        }
        return new Claim(target.method_5628(), index, location, now);
    }

    /**
     * Record the hitbox a projectile hit, for {@link #applyHurt} to pick up.
     */
    public static void recordProjectileHit(class_1297 projectile, AzHitboxHit hit) {
        PROJECTILE_CLAIMS.put(projectile,
                new Claim(hit.entity().method_5628(), hit.index(), hit.location(), projectile.method_37908().method_8510()));
    }

    /**
     * Apply a hurt event to an {@link AzHitboxHolder}. If the damage resolves to a
     * hitbox, the hit is stored on the state and the holder's {@code onHitboxHit}
     * decides the amount; otherwise the amount is returned unchanged.
     */
    public static float applyHurt(class_1309 target, class_1282 source, float amount) {
        if (target instanceof AzHitboxHolder holder) {
            final AzHitboxHit hit = resolveDamage(target, source);
            if (hit == null) {
                return amount;
            }
            final AzHitboxState state = AzHitboxes.getState(target);
            if (state != null) {
                state.lastHit = hit;
                state.lastHitTime = target.method_37908().method_8510();
                // kept until takeAccepted consumes it for this source
                state.pendingHit = hit;
                state.pendingSource = source;
            }
            return holder.onHitboxHit(hit, source, amount);
        }
        return amount;
    }

    /**
     * Consume the pending hit stored by {@link #applyHurt} for this source.
     * Returns {@code null} if there is none or the target is invulnerable to the source.
     */
    @Nullable
    public static AzHitboxHit takeAccepted(class_1309 target, class_1282 source) {
        AzHitboxState state = AzHitboxes.getState(target);
        if (state == null || state.pendingHit == null || state.pendingSource != source) {
            return null;
        }
        AzHitboxHit hit = state.pendingHit;
        state.pendingHit = null;
        state.pendingSource = null;
        return target.method_5679(source) ? null : hit;
    }

    /**
     * Consume the player's interact claim on this target, if one is valid.
     */
    @Nullable
    public static AzHitboxHit takeInteract(class_3222 player, class_1297 target) {
        Claim claim = take(INTERACT_CLAIMS, player, target, target.method_37908().method_8510());
        return claim == null ? null : toHit(target, claim);
    }

    @Nullable
    private static AzHitboxHit resolveDamage(class_1297 target, class_1282 source) {
        class_1297 direct = source.method_5526();
        if (direct == null) {
            return null;
        }
        long now = target.method_37908().method_8510();
        Claim claim = null;
        if (direct instanceof class_3222 player && source.method_5529() == player) {
            // direct player attack: use the player's melee claim
            claim = take(MELEE_CLAIMS, player, target, now);
        }
        if (claim == null) {
            // otherwise the direct entity may be a projectile with a recorded hit
            claim = take(PROJECTILE_CLAIMS, direct, target, now);
        }
        return claim == null ? null : toHit(target, claim);
    }

    /**
     * Build the hit for a claim. Without a live box, a zero-sized box at the
     * claimed location stands in.
     */
    @Nullable
    private static AzHitboxHit toHit(class_1297 target, Claim claim) {
        AzHitboxState state = AzHitboxes.getState(target);
        if (state == null || claim.index >= state.size() || !state.isEnabled(target, claim.index)) {
            return null;
        }
        final long now = target.method_37908().method_8510();
        AzOrientedBox box = state.isLive(now) ? state.worldBoxes(target)[claim.index] : null;
        if (box == null) {
            box = AzOrientedBox.of(claim.location.field_1352, claim.location.field_1351, claim.location.field_1350,
                    0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0);
        }
        return new AzHitboxHit(target, state.set().get(claim.index), claim.index, box, claim.location);
    }

    @Nullable
    private static <K> Claim take(Map<K, Claim> claims, K key, class_1297 target, long now) {
        Claim claim = claims.get(key);
        if (claim == null || claim.targetId != target.method_5628()) {
            return null;
        }
        claims.remove(key);
        // a claim is only valid for at most one tick
        return now - claim.time <= 1 ? claim : null;
    }
}
