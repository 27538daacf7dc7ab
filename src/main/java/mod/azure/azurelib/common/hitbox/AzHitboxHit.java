package mod.azure.azurelib.common.hitbox;

import net.minecraft.class_1297;
import net.minecraft.class_243;

/**
 * One resolved hitbox hit: which box and where.
 *
 * @param entity   the entity that owns the box
 * @param hitbox   the box definition
 * @param index    the box's index in its set
 * @param box      the oriented box that was hit
 * @param location the hit point
 */
public record AzHitboxHit(class_1297 entity, AzHitbox hitbox, int index, AzOrientedBox box, class_243 location) {

    public String name() {
        return hitbox.name();
    }

    public boolean hasTag(String tag) {
        return hitbox.hasTag(tag);
    }
}
