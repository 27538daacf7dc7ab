/*
 * Builds joint limits that clamp a bone's Euler rotation to a window around its bind rotation.
 * limit converts degree bounds to radians and mirrors the X and Y windows before storing them in a
 * Limit, and the hinge factories are limit with the other two axes' windows set to zero. modifier
 * turns a set of constraints into a pose modifier that clamps live rotations in the order given.
 */
package mod.azure.azurelib.common.animation.pose;

import java.util.List;
import java.util.Objects;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Factories for {@link AzBoneConstraint}.
 */
public final class AzBoneConstraints {

    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private AzBoneConstraints() {}

    /**
     * A joint limit, with every bound specified in degrees.
     *
     * <p>The bounds are offsets from the bone's bind-pose rotation, so the limit holds for any model.
     * {@code minX = -30} therefore always reads "swing at most 30° below neutral".</p>
     */
    public static AzBoneConstraint limit(
            String boneName,
            float minX,
            float maxX,
            float minY,
            float maxY,
            float minZ,
            float maxZ
    ) {
        // A null name is rejected when the constraint is created. Mirroring example: minX = -30
        // and maxX = 45 are stored as an X window of -45 to 30 degrees, about -0.785 to 0.524
        // radians.
        Objects.requireNonNull(boneName, "boneName");
        // The X and Y limits are mirrored into the internal bone space, where the interval [min, max]
        // maps to [-max, -min]; Z is used as given.
        return new Limit(
                boneName,
                -maxX * DEG_TO_RAD,
                -minX * DEG_TO_RAD,
                -maxY * DEG_TO_RAD,
                -minY * DEG_TO_RAD,
                minZ * DEG_TO_RAD,
                maxZ * DEG_TO_RAD
        );
    }

    /**
     * A hinge limit about the local X axis, in degrees.
     */
    public static AzBoneConstraint hingeX(String boneName, float minDegrees, float maxDegrees) {
        // The zero-width Y and Z windows pin those axes to the bind rotation, so a hinge also
        // removes any Y or Z swing the pose had.
        return limit(boneName, minDegrees, maxDegrees, 0.0F, 0.0F, 0.0F, 0.0F);
    }

    /**
     * A hinge limit about the local Y axis, in degrees.
     */
    public static AzBoneConstraint hingeY(String boneName, float minDegrees, float maxDegrees) {
        return limit(boneName, 0.0F, 0.0F, minDegrees, maxDegrees, 0.0F, 0.0F);
    }

    /**
     * A hinge limit about the local Z axis, in degrees.
     */
    public static AzBoneConstraint hingeZ(String boneName, float minDegrees, float maxDegrees) {
        return limit(boneName, 0.0F, 0.0F, 0.0F, 0.0F, minDegrees, maxDegrees);
    }

    /**
     * Wraps constraints as a modifier that clamps the current rotation of each writable constrained bone.
     */
    public static <T> AzPoseModifier<T> modifier(AzBoneConstraint... constraints) {
        // The constraints are copied once into an immutable list, which throws on a null element;
        // later changes to the passed array have no effect.
        List<AzBoneConstraint> list = List.of(constraints);
        // A single scratch vector per modifier is reused on every call, so the returned modifier
        // allocates nothing per pose.
        Vector3f scratch = new Vector3f();
        return pose -> {
            for (AzBoneConstraint constraint : list) {
                AzPoseBone bone = pose.bone(constraint.boneName());
                // Bones that are not writable are skipped without being clamped.
                if (!bone.isWritable()) {
                    continue;
                }

                scratch.set(bone.currentRotation());
                // Several constraints on the same bone apply in sequence, each clamping the
                // previous result.
                constraint.constrain(scratch, bone.bindRotation());
                bone.setRotation(scratch.x, scratch.y, scratch.z);
            }
        };
    }

    /** Limit bounds are bind-relative offsets in radians; see {@link #limit}. */
    private static final class Limit implements AzBoneConstraint {

        private final String boneName;
        private final float minX;
        private final float maxX;
        private final float minY;
        private final float maxY;
        private final float minZ;
        private final float maxZ;

        private Limit(
                String boneName,
                float minX,
                float maxX,
                float minY,
                float maxY,
                float minZ,
                float maxZ
        ) {
            this.boneName = boneName;
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
            this.minZ = minZ;
            this.maxZ = maxZ;
        }

        @Override
        public String boneName() {
            return this.boneName;
        }

        public float minX() {
            return this.minX;
        }

        public float maxX() {
            return this.maxX;
        }

        public float minY() {
            return this.minY;
        }

        public float maxY() {
            return this.maxY;
        }

        public float minZ() {
            return this.minZ;
        }

        public float maxZ() {
            return this.maxZ;
        }

        @Override
        public void constrain(Vector3f rotation, Vector3fc bind) {
            // Clamp the swing around bind, not the absolute angle, so the bounds hold for any model.
            rotation.set(
                    clamp(rotation.x - bind.x(), this.minX, this.maxX) + bind.x(),
                    clamp(rotation.y - bind.y(), this.minY, this.maxY) + bind.y(),
                    clamp(rotation.z - bind.z(), this.minZ, this.maxZ) + bind.z()
            );
        }

        private static float clamp(float value, float min, float max) {
            // The lower bound is checked first, so if min exceeds max, values below min return min
            // and all others return max.
            return value < min ? min : Math.min(value, max);
        }
    }
}
