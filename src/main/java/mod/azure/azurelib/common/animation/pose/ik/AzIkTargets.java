package mod.azure.azurelib.common.animation.pose.ik;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

import mod.azure.azurelib.common.animation.pose.AzBoneChain;
import mod.azure.azurelib.common.animation.pose.AzEntityModelSpace;
import mod.azure.azurelib.common.model.AzBakedModel;

import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Stock {@link AzIkTarget} factories. Model-space points are given in model units and converted at
 * the factory boundary; world points are converted through an {@link AzEntityModelSpace}.
 *
 * <p>Bone-relative resolvers keep their resolved {@link AzBoneChain} in the animation context's
 * attachments, keyed to the resolver instance, so a model swap re-resolves on the next use, and a
 * missing bone means no target this frame.
 */
public final class AzIkTargets {

    private AzIkTargets() {
    }

    /**
     * A fixed point in the model's own space, in model units. X is negated and the point scaled by
     * 1/16 to match the solver frame.
     */
    public static <T> AzIkTarget<T> model(float x, float y, float z) {
        return (pose, effector, dest) -> {
            dest.set(-x / 16f, y / 16f, z / 16f);
            return true;
        };
    }

    /**
     * Another bone's pivot in the current pose.
     */
    public static <T> AzIkTarget<T> bone(String boneName) {
        return bone(boneName, 0f, 0f, 0f);
    }

    /**
     * A point relative to another bone, offset in that bone's frame.
     *
     * @param offsetX offset along the goal bone's local X, in model units
     * @param offsetY offset along the goal bone's local Y
     * @param offsetZ offset along the goal bone's local Z
     */
    public static <T> AzIkTarget<T> bone(String boneName, float offsetX, float offsetY, float offsetZ) {
        Objects.requireNonNull(boneName, "boneName");
        final Object key = new Object();
        return (pose, effector, dest) -> {
            final BoneLookup lookup = (BoneLookup) pose.animationContext().attachments()
                    .computeIfAbsent(key, ignored -> new BoneLookup());
            // Re-resolve the chain whenever the baked model changes.
            final AzBakedModel bakedModel = pose.animationContext().boneCache().getBakedModel();
            if (lookup.model != bakedModel) {
                lookup.model = bakedModel;
                lookup.chain = AzBoneChain.resolve(pose, boneName);
            }
            if (lookup.chain == null) {
                return false;
            }
            lookup.chain.reset();
            lookup.chain.pointOnBone(0, offsetX, offsetY, offsetZ, dest);
            return true;
        };
    }

    /** @see #bone(String) */
    private static final class BoneLookup {
        private AzBakedModel model;
        private AzBoneChain chain;
    }

    /**
     * World coordinates converted into the model's own space each frame. Null from the provider
     * means "no target this frame" (the chain is skipped).
     */
    public static <T extends class_1297> AzIkTarget<T> world(BiFunction<T, Float, class_243> position) {
        return world(position, AzEntityModelSpace.DEFAULT);
    }

    /** @see #world(BiFunction) */
    public static <T extends class_1297> AzIkTarget<T> world(BiFunction<T, Float, class_243> position,
            AzEntityModelSpace space) {
        Objects.requireNonNull(position, "position");
        Objects.requireNonNull(space, "space");
        return (pose, effector, dest) -> {
            final T entity = pose.animatable();
            final class_243 world = position.apply(entity, pose.partialTick());
            if (world == null) {
                return false;
            }
            space.worldToModel(entity, pose.partialTick(), world.field_1352, world.field_1351, world.field_1350, dest);
            return true;
        };
    }

    /**
     * Tracks another entity's eye position. A missing or removed entity means no target this frame.
     */
    public static <T extends class_1297> AzIkTarget<T> entityEyes(Function<T, class_1297> lookTarget) {
        Objects.requireNonNull(lookTarget, "lookTarget");
        return world((entity, partialTick) -> {
            final class_1297 other = lookTarget.apply(entity);
            return other == null || other.method_31481() ? null : other.method_5836(partialTick);
        });
    }

    /**
     * Ground planting: while the entity is on the ground, casts a vertical ray through the
     * effector's world position, from {@code maxStepUp} above it to {@code maxStepDown} below it,
     * and targets the block surface hit. An airborne entity or a missed ray means no target this
     * frame.
     *
     * @param maxStepUp   blocks above the effector the ray starts
     * @param maxStepDown blocks below the effector the ray ends
     */
    public static <T extends class_1297> AzIkTarget<T> ground(float maxStepUp, float maxStepDown) {
        return ground(maxStepUp, maxStepDown, AzEntityModelSpace.DEFAULT);
    }

    /** @see #ground(float, float) */
    public static <T extends class_1297> AzIkTarget<T> ground(float maxStepUp, float maxStepDown,
            AzEntityModelSpace space) {
        Objects.requireNonNull(space, "space");
        return (pose, effector, dest) -> {
            final T entity = pose.animatable();
            if (!entity.method_24828()) {
                return false;
            }
            final float partialTick = pose.partialTick();
            // Cast from the effector's own world position.
            final class_243 foot = space.modelToWorld(entity, partialTick, effector);
            final class_243 from = new class_243(foot.field_1352, foot.field_1351 + maxStepUp, foot.field_1350);
            final class_243 to = new class_243(foot.field_1352, foot.field_1351 - maxStepDown, foot.field_1350);
            final class_3965 hit = entity.method_37908().method_17742(new class_3959(
                    from, to, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, entity));
            if (hit.method_17783() != class_239.class_240.field_1332) {
                return false;
            }
            // Shift the foot by the hit height relative to the entity's interpolated position.
            final double groundOffset = hit.method_17784().field_1351 - entity.method_30950(partialTick).field_1351;
            space.worldToModel(entity, partialTick, foot.field_1352, foot.field_1351 + groundOffset, foot.field_1350,
                    dest);
            return true;
        };
    }
}
