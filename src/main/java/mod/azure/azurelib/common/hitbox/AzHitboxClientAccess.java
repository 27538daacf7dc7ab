package mod.azure.azurelib.common.hitbox;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1297;

import org.jetbrains.annotations.ApiStatus;

/**
 * Narrow access to {@link AzHitboxState} internals for the client-side hitbox code.
 */
@ApiStatus.Internal
public final class AzHitboxClientAccess {

    private AzHitboxClientAccess() {
        throw new UnsupportedOperationException();
    }

    /**
     * The per-state fit cache, recreated whenever the model identity changes.
     */
    public static float[][] fitCache(AzHitboxState state, UUID modelUUID) {
        if (state.fitCache == null || !Objects.equals(state.fitModel, modelUUID)) {
            state.fitCache = new float[state.size()][];
            state.fitModel = modelUUID;
        }
        return state.fitCache;
    }

    /** Write one box: center, half extents and rotation quaternion. */
    public static void setBox(AzHitboxState state, int index,
            float cx, float cy, float cz,
            float hx, float hy, float hz,
            float qx, float qy, float qz, float qw) {
        state.setBox(index, cx, cy, cz, hx, hy, hz, qx, qy, qz, qw);
    }

    /** Mark one box inactive. */
    public static void setInactive(AzHitboxState state, int index) {
        state.setInactive(index);
    }

    /**
     * Commit the boxes written for this game time.
     */
    public static void commit(AzHitboxState state, class_1297 entity, long gameTime, float referenceYaw) {
        state.commit(entity, gameTime, referenceYaw);
    }

    /**
     * Record that the render path captured boxes at this game time.
     */
    public static void markRendered(AzHitboxState state, long gameTime) {
        state.lastRenderCaptureTime = gameTime;
    }

    /**
     * @return whether a render capture happened at or after {@code gameTime};
     *         {@code Long.MIN_VALUE} means none was ever recorded
     */
    public static boolean wasRenderedSince(AzHitboxState state, long gameTime) {
        return state.lastRenderCaptureTime != Long.MIN_VALUE && state.lastRenderCaptureTime >= gameTime;
    }

    /** One component of a box's local data. */
    public static float localData(AzHitboxState state, int index, int component) {
        return state.localData(index, component);
    }
}
