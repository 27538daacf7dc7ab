package mod.azure.azurelib.common.hitbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.class_1297;

import org.jetbrains.annotations.Nullable;

/**
 * An immutable collection of {@link AzHitbox}es with shared settings.
 * Attach it to an entity through {@code AzHitboxHolder#getHitboxSet}.
 *
 * <pre>
 * AzHitboxSet.builder()
 *     .add("seat", b -&gt; b.size(2.0f))
 *     .add(AzHitbox.builder("muzzle", "turret").offset(0, 0, 1.8f).inflate(2.0f).build())
 *     .keepEntityBox(true)
 *     .build();
 * </pre>
 */
public final class AzHitboxSet {

    /** Upper bound on hitboxes per set. */
    public static final int MAX_HITBOXES = 64;

    private final List<AzHitbox> hitboxes;
    private final Map<String, Integer> indexByName;
    private final boolean keepEntityBox;
    private final boolean serverSync;
    private final int reportIntervalTicks;
    private final int poseTimeoutTicks;
    private final float maxReach;
    private final float maxHalfExtent;

    private AzHitboxSet(Builder builder) {
        this.hitboxes = List.copyOf(builder.hitboxes);
        final Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < this.hitboxes.size(); i++) {
            if (map.put(this.hitboxes.get(i).name(), i) != null)
                throw new IllegalArgumentException("Duplicate hitbox name: " + this.hitboxes.get(i).name());
        }
        this.indexByName = Collections.unmodifiableMap(map);
        this.keepEntityBox = builder.keepEntityBox;
        this.serverSync = builder.serverSync;
        this.reportIntervalTicks = builder.reportIntervalTicks;
        this.poseTimeoutTicks = builder.poseTimeoutTicks;
        this.maxReach = builder.maxReach;
        this.maxHalfExtent = builder.maxHalfExtent;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int size() {
        return hitboxes.size();
    }

    public boolean isEmpty() {
        return hitboxes.isEmpty();
    }

    public AzHitbox get(int index) {
        return hitboxes.get(index);
    }

    public List<AzHitbox> hitboxes() {
        return hitboxes;
    }

    /**
     * @return the index of the box with this name, or {@code -1}
     */
    public int indexOf(String name) {
        final Integer index = indexByName.get(name);
        return index == null ? -1 : index;
    }

    @Nullable
    public AzHitbox byName(String name) {
        final int index = indexOf(name);
        return index < 0 ? null : hitboxes.get(index);
    }

    /**
     * @return whether the entity's own bounding box still counts alongside the
     *         hitboxes - off by default
     */
    public boolean keepEntityBox() {
        return keepEntityBox;
    }

    public boolean serverSync() {
        return serverSync;
    }

    public int reportIntervalTicks() {
        return reportIntervalTicks;
    }

    public int poseTimeoutTicks() {
        return poseTimeoutTicks;
    }

    public float maxHalfExtent() {
        return maxHalfExtent;
    }

    /**
     * @return the configured max reach, or {@code max(4, 3 x max(width, height))}
     *         when none is set
     */
    public double resolveMaxReach(class_1297 entity) {
        if (maxReach > 0) {
            return maxReach;
        }
        return Math.max(4.0, 3.0 * Math.max(entity.method_17681(), entity.method_17682()));
    }

    public static final class Builder {

        private final List<AzHitbox> hitboxes = new ArrayList<>();
        private boolean keepEntityBox = false;
        private boolean serverSync = true;
        private int reportIntervalTicks = 2;
        private int poseTimeoutTicks = 10;
        private float maxReach = -1.0F;
        private float maxHalfExtent = 4.0F;

        private Builder() {
        }

        /**
         * Add a default (bone-fitted) box on the bone of the same name.
         */
        public Builder add(String bone) {
            return add(AzHitbox.builder(bone).build());
        }

        public Builder add(String bone, UnaryOperator<AzHitbox.Builder> configure) {
            return add(configure.apply(AzHitbox.builder(bone)).build());
        }

        public Builder add(String name, String bone, UnaryOperator<AzHitbox.Builder> configure) {
            return add(configure.apply(AzHitbox.builder(name, bone)).build());
        }

        public Builder add(AzHitbox hitbox) {
            if (hitboxes.size() >= MAX_HITBOXES) {
                throw new IllegalStateException("An AzHitboxSet can hold at most " + MAX_HITBOXES + " hitboxes");
            }
            hitboxes.add(hitbox);
            return this;
        }

        public Builder keepEntityBox(boolean keep) {
            this.keepEntityBox = keep;
            return this;
        }

        /**
         * Turn off server sync for these boxes.
         */
        public Builder clientOnly() {
            this.serverSync = false;
            return this;
        }

        public Builder reportInterval(int ticks) {
            this.reportIntervalTicks = Math.max(1, ticks);
            return this;
        }

        /**
         * Pose timeout in ticks, at least 1.
         */
        public Builder poseTimeout(int ticks) {
            this.poseTimeoutTicks = Math.max(1, ticks);
            return this;
        }

        /**
         * Override the default reach of {@code max(4, 3 x max(width, height))};
         * non-positive values keep the default.
         */
        public Builder maxReach(float blocks) {
            this.maxReach = blocks;
            return this;
        }

        /**
         * Maximum half extent of a box, in blocks.
         */
        public Builder maxHalfExtent(float blocks) {
            this.maxHalfExtent = blocks;
            return this;
        }

        public AzHitboxSet build() {
            return new AzHitboxSet(this);
        }
    }
}
