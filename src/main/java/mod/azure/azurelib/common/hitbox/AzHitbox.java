package mod.azure.azurelib.common.hitbox;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * One hitbox, attached to a named bone, with a {@code role} that decides what it does:
 *
 * <ul>
 * <li><b>{@link Builder#size(float, float, float)}</b> - full dimensions in model pixels. Omit it and the
 * cube fits the named bone's cubes.</li>
 * <li><b>{@link Builder#offset(float, float, float)}</b> - nudge from the bone anchor / fitted
 * center, in model pixels.</li>
 * <li><b>{@link Builder#anchorAtPivot()}</b> - center the cube on the bone pivot instead of the
 * fitted cube volume.</li>
 * <li><b>{@link Builder#inflate(float)}</b> - uniform expansion in model pixels after sizing.</li>
 * <li><b>{@link Builder#damageMultiplier(float)}</b> - per-box damage scale (default 1).</li>
 * <li><b>{@link Builder#role(AzHitboxRole)} / {@link Builder#interact()} / {@link Builder#anchor()}</b> - what the
 * box does: take hits ({@link AzHitboxRole#COMBAT}, the default), react to right-clicks
 * ({@link AzHitboxRole#INTERACT}), or neither ({@link AzHitboxRole#ANCHOR}). The entity is notified through
 * {@link mod.azure.azurelib.common.hitbox.AzHitboxHolder#onHitboxInteract}.</li>
 * <li><b>{@link Builder#tag(String)}</b> - free-form labels for per-box gameplay.
 * Read back via {@link AzHitboxHit#hasTag(String)}.</li>
 * </ul>
 *
 * A NaN size (the default) means "fit the box to the bone's cubes".
 */
public record AzHitbox(String name, String bone, float sizeX, float sizeY, float sizeZ, float offsetX, float offsetY,
        float offsetZ, float inflate, boolean anchorAtPivot, float damageMultiplier, Set<String> tags,
        AzHitboxRole role) {

    public AzHitbox {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(bone, "bone");
        Objects.requireNonNull(role, "role");
        tags = Set.copyOf(tags);
    }

    /**
     * @return whether this box participates in picking - every role but {@link AzHitboxRole#ANCHOR}
     */
    public static boolean isPickable(AzHitbox hitbox) {
        return hitbox.role().isPickable();
    }

    /**
     * @return whether this box stops projectiles - {@link AzHitboxRole#COMBAT} boxes only
     */
    public static boolean blocksProjectiles(AzHitbox hitbox) {
        return hitbox.role().blocksProjectiles();
    }

    public static Builder builder(String bone) {
        return new Builder(bone, bone);
    }

    public static Builder builder(String name, String bone) {
        return new Builder(name, bone);
    }

    public boolean fitsCubes() {
        return Float.isNaN(sizeX);
    }

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    public static final class Builder {

        private final String name;
        private final String bone;
        private float sizeX = Float.NaN;
        private float sizeY = Float.NaN;
        private float sizeZ = Float.NaN;
        private float offsetX, offsetY, offsetZ;
        private float inflate;
        private boolean anchorAtPivot;
        private float damageMultiplier = 1.0F;
        private final Set<String> tags = new LinkedHashSet<>();
        private AzHitboxRole role = AzHitboxRole.COMBAT;

        private Builder(String name, String bone) {
            this.name = name;
            this.bone = bone;
        }

        /**
         * Full dimensions in model pixels. Omit every {@code size} call to let the cube
         * fit itself to the bone.
         */
        public Builder size(float x, float y, float z) {
            if (!(x >= 0 && y >= 0 && z >= 0))
                throw new IllegalArgumentException("Hitbox size must be non-negative: " + x + ", " + y + ", " + z);
            this.sizeX = x;
            this.sizeY = y;
            this.sizeZ = z;
            return this;
        }

        public Builder size(float size) {
            return size(size, size, size);
        }

        /**
         * Offset from the bone anchor / fitted center, in model pixels.
         */
        public Builder offset(float x, float y, float z) {
            this.offsetX = x;
            this.offsetY = y;
            this.offsetZ = z;
            return this;
        }

        /**
         * Uniform expansion in model pixels, applied after sizing.
         */
        public Builder inflate(float pixels) {
            this.inflate = pixels;
            return this;
        }

        /**
         * Center the cube on the bone pivot instead of the fitted cube volume.
         */
        public Builder anchorAtPivot() {
            this.anchorAtPivot = true;
            return this;
        }

        /**
         * Scale damage against this box; applied by the default
         * {@link mod.azure.azurelib.common.hitbox.AzHitboxHolder#onHitboxHit}.
         */
        public Builder damageMultiplier(float multiplier) {
            this.damageMultiplier = multiplier;
            return this;
        }

        public Builder tag(String tag) {
            this.tags.add(tag);
            return this;
        }

        public Builder role(AzHitboxRole role) {
            this.role = role;
            return this;
        }

        /**
         * Shorthand for {@code role(AzHitboxRole.INTERACT)} - right-clicking this
         * box calls {@code onHitboxInteract}.
         */
        public Builder interact() {
            return role(AzHitboxRole.INTERACT);
        }

        /**
         * Shorthand for {@code role(AzHitboxRole.ANCHOR)} - never picked or hit by projectiles.
         */
        public Builder anchor() {
            return role(AzHitboxRole.ANCHOR);
        }

        public AzHitbox build() {
            return new AzHitbox(name, bone, sizeX, sizeY, sizeZ, offsetX, offsetY, offsetZ, inflate, anchorAtPivot,
                    damageMultiplier, tags, role);
        }
    }
}
