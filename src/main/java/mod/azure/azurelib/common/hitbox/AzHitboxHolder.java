package mod.azure.azurelib.common.hitbox;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1657;

/**
 * Implemented by entities that carry a hitbox set and want its events:
 * {@link #onHitboxHit} for damage resolved to a box, and
 * {@link #onHitboxInteract} for right-clicks on an interact box.
 * {@link #isHitboxEnabled} switches single boxes on or off.
 */
public interface AzHitboxHolder {

    /**
     * @return the entity's hitbox set
     */
    AzHitboxSet getHitboxSet();

    /**
     * Called when damage resolves to one of this entity's boxes.
     *
     * @param hit    which box and where
     * @param source the damage source
     * @param amount the incoming damage
     * @return the damage to apply; the default applies the box's damage multiplier
     */
    default float onHitboxHit(AzHitboxHit hit, class_1282 source, float amount) {
        return amount * hit.hitbox().damageMultiplier();
    }

    /**
     * Hook for damage dealt through a hitbox; does nothing by default.
     */
    default void onHitboxDamaged(AzHitboxHit hit, class_1282 source, float amount) {
    }

    /**
     * Called when a right-click lands on one of this entity's
     * {@link AzHitboxRole#INTERACT} boxes.
     *
     * @return the interaction result; the default passes
     */
    default class_1269 onHitboxInteract(AzHitboxHit hit, class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    /**
     * Per-box switch; disabled boxes are ignored. All boxes are enabled by default.
     */
    default boolean isHitboxEnabled(AzHitbox hitbox) {
        return true;
    }
}
