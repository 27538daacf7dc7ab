package mod.azure.azurelib.common.animation.pose;

import java.util.List;
import java.util.Objects;

import net.minecraft.class_1309;
import net.minecraft.class_3532;

import org.joml.Vector3fc;

/**
 * Small stock pose-modifier factories.
 *
 * <p>Each factory keeps only the state implied by its name: sway reads the animation time, the
 * head look keeps its clamps and signs, the follower reads a source bone, and spring keeps its
 * per-pose velocity in the pose state. A missing bone is a safe no-op.
 */
public final class AzPoseModifiers {

    private AzPoseModifiers() {
    }

    /**
     * Builds a head/neck look modifier for the given bones, root-to-tip. The look rotation is split
     * into equal shares, one per bone.
     */
    public static <T extends class_1309> HeadLook<T> headLook(String... boneNames) {
        return new HeadLook<>(List.of(boneNames));
    }

    /**
     * Rotates a bone sinusoidally over {@link AzPoseContext#animTime()} — a generic stylistic wave
     * (tentacles, aura crystals, antenna).
     *
     * @param xRadians amplitude around X
     * @param yRadians amplitude around Y
     * @param zRadians amplitude around Z
     * @param periodTicks the wave period in ticks (must be positive)
     * @param phase a 0–1 phase offset, so swayed bones need not move in lockstep
     */
    public static <T> AzPoseModifier<T> sway(String boneName, float xRadians, float yRadians, float zRadians,
            double periodTicks, double phase) {
        Objects.requireNonNull(boneName, "boneName");
        if (periodTicks <= 0) {
            throw new IllegalArgumentException("periodTicks must be positive");
        }
        return pose -> {
            final float s = (float) Math.sin(TWO_PI * (pose.animTime() / periodTicks + phase));
            pose.bone(boneName).rotate(xRadians * s, yRadians * s, zRadians * s);
        };
    }

    /**
     * Lets {@code target} follow a portion of {@code source}'s deviation from its bind rotation. The
     * source's current rotation is read and its bind rotation subtracted, so when the source is at
     * rest the follower adds nothing. A no-op when the source bone does not exist.
     *
     * @param factor 0–1 follow strength
     */
    public static <T> AzPoseModifier<T> followRotation(String source, String target, float factor) {
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(target, "target");
        return pose -> {
            final AzPoseBone src = pose.bone(source);
            if (!src.exists()) {
                return;
            }
            final Vector3fc now = src.currentRotation();
            final Vector3fc bind = src.bindRotation();
            pose.bone(target).rotate(
                    (now.x() - bind.x()) * factor,
                    (now.y() - bind.y()) * factor,
                    (now.z() - bind.z()) * factor);
        };
    }

    /**
     * Damped spring that catches up to a bone's current rotation, with per-pose state kept in the
     * pose state. Uses a stiffness of 0.35 and a damping of 0.45.
     */
    public static <T> AzPoseModifier<T> spring(String boneName) {
        return spring(boneName, 0.35f, 0.45f);
    }

    /**
     * Spring with explicit gains: {@code stiffness} is the per-tick pull toward the target,
     * {@code damping} the per-tick fraction of velocity removed (higher settles faster). Elapsed time
     * is integrated in sub-steps of at most one tick, so gains stay consistent regardless of the
     * render frame rate.
     */
    public static <T> AzPoseModifier<T> spring(String boneName, float stiffness, float damping) {
        Objects.requireNonNull(boneName, "boneName");
        final float k = class_3532.method_15363(stiffness, 0f, 1f);
        final float c = class_3532.method_15363(damping, 0f, 1f);
        return pose -> {
            final AzPoseBone bone = pose.bone(boneName);
            if (!bone.isWritable()) {
                return;
            }
            final Vector3fc target = bone.currentRotation();
            final SpringState state = pose.state(SpringState::new);
            if (pose.isDiscontinuous()) {
                state.snap(target.x(), target.y(), target.z());
            } else {
                state.step(target.x(), target.y(), target.z(), k, c, pose.deltaTicks());
            }
            bone.setRotation(state.x, state.y, state.z);
        };
    }

    /**
     * Turns head-like bones toward the entity's look direction: the head yaw relative to the body
     * and the pitch are clamped, then split evenly across the bones.
     */
    public static final class HeadLook<T extends class_1309> implements AzPoseModifier<T> {

        private final String[] boneNames;
        private float maxYaw = 85f;
        private float maxPitch = 90f;
        private float yawSign = -1f;
        private float pitchSign = -1f;

        private HeadLook(List<String> boneNames) {
            if (boneNames.isEmpty()) {
                throw new IllegalArgumentException("headLook needs at least one bone");
            }
            this.boneNames = boneNames.toArray(new String[0]);
        }

        /** Caps the total applied yaw/pitch (degrees, symmetric). */
        public HeadLook<T> limits(float maxYawDegrees, float maxPitchDegrees) {
            this.maxYaw = Math.abs(maxYawDegrees);
            this.maxPitch = Math.abs(maxPitchDegrees);
            return this;
        }

        /** Flips the yaw sign. */
        public HeadLook<T> invertYaw() {
            this.yawSign = -this.yawSign;
            return this;
        }

        /** Flips the pitch sign. */
        public HeadLook<T> invertPitch() {
            this.pitchSign = -this.pitchSign;
            return this;
        }

        @Override
        public void apply(AzPoseContext<T> pose) {
            final T entity = pose.animatable();
            final float pt = pose.partialTick();
            final float bodyYaw = class_3532.method_17821(pt, entity.field_6220, entity.field_6283);
            final float headYaw = class_3532.method_17821(pt, entity.field_6259, entity.field_6241);
            final float yaw = class_3532.method_15363(class_3532.method_15393(headYaw - bodyYaw), -this.maxYaw,
                    this.maxYaw);
            final float pitch = class_3532.method_15363(
                    class_3532.method_16439(pt, entity.field_6004, entity.method_36455()), -this.maxPitch,
                    this.maxPitch);

            // Distribute the total evenly over the chain.
            final float share = 1f / this.boneNames.length;
            final float x = pitch * this.pitchSign * share * DEG_TO_RAD;
            final float y = yaw * this.yawSign * share * DEG_TO_RAD;
            for (String name : this.boneNames) {
                pose.bone(name).rotate(x, y, 0f);
            }
        }
    }

    private static final float TWO_PI = (float) (2.0 * Math.PI);
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    /** Per-pose semi-implicit Euler spring state, integrated per component. */
    private static final class SpringState {
        private float x, y, z, vx, vy, vz;

        void snap(float tx, float ty, float tz) {
            this.x = tx;
            this.y = ty;
            this.z = tz;
            this.vx = this.vy = this.vz = 0f;
        }

        void step(float tx, float ty, float tz, float k, float c, double deltaTicks) {
            float remaining = (float) deltaTicks;
            // Sub-steps of at most one tick keep the gains meaningful for any delta.
            while (remaining > 1.0e-4F) {
                final float dt = Math.min(remaining, 1f);
                this.vx = (this.vx + (tx - this.x) * k * dt) * (1f - c * dt);
                this.vy = (this.vy + (ty - this.y) * k * dt) * (1f - c * dt);
                this.vz = (this.vz + (tz - this.z) * k * dt) * (1f - c * dt);
                this.x += this.vx * dt;
                this.y += this.vy * dt;
                this.z += this.vz * dt;
                remaining -= dt;
            }
        }
    }
}
