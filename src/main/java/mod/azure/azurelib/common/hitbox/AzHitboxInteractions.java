package mod.azure.azurelib.common.hitbox;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Dispatches right-clicks on {@link AzHitboxRole#INTERACT} boxes to the
 * entity's {@link AzHitboxHolder#onHitboxInteract}.
 */
public final class AzHitboxInteractions {

    private AzHitboxInteractions() {
        throw new UnsupportedOperationException();
    }

    /**
     * The interact box the player is looking at within interaction range, if
     * the first pickable box hit along the view ray is one.
     */
    @Nullable
    public static AzHitboxHit findLookedAt(class_1657 player, class_1297 target) {
        final class_243 eye = player.method_33571();
        final class_243 end = eye.method_1019(player.method_5828(1.0F).method_1021(player.method_55755()));
        return AzHitboxes.raycast(target, eye, end, AzHitbox::isPickable)
                .filter(hit -> hit.hitbox().role() == AzHitboxRole.INTERACT).orElse(null);
    }

    /**
     * Run the interaction for one right-click. On the server the player's
     * validated interact claim is used; elsewhere the looked-at box.
     */
    public static class_1269 interact(class_1657 player, class_1297 target, class_1268 hand) {
        if (!(target instanceof AzHitboxHolder holder) || player.method_7325()) {
            return class_1269.field_5811;
        }
        final AzHitboxHit hit = player instanceof class_3222 serverPlayer
                ? AzHitboxDamageTracker.takeInteract(serverPlayer, target)
                : findLookedAt(player, target);
        if (hit == null) {
            return class_1269.field_5811;
        }
        return holder.onHitboxInteract(hit, player, hand);
    }
}
