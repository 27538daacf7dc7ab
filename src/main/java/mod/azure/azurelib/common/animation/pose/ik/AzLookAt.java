package mod.azure.azurelib.common.animation.pose.ik;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mod.azure.azurelib.common.animation.pose.AzBoneChain;
import mod.azure.azurelib.common.animation.pose.AzBoneConstraint;
import mod.azure.azurelib.common.animation.pose.AzPoseContext;
import mod.azure.azurelib.common.animation.pose.AzPoseModifier;

import org.joml.Vector3f;

/**
 * An eye/head aim as an IK problem: the bone chain turns so the last bone's declared forward axis
 * points at the target. Bones are aimed root-first, each taking a share of the remaining swing (the
 * root the smallest, the last bone all of what is left), with the {@link AzIkTarget} and
 * {@link AzBoneConstraint} machinery shared with {@link AzIkChain}.
 */
public final class AzLookAt<T> implements AzPoseModifier<T> {

    private final String[] bones;
    private final float forwardX;
    private final float forwardY;
    private final float forwardZ;
    private final AzIkTarget<T> target;
    private final List<AzBoneConstraint> constraints;
    private final Vector3f head = new Vector3f();
    private final Vector3f forward = new Vector3f();
    private final Vector3f aimPoint = new Vector3f();
    private final Vector3f targetPos = new Vector3f();

    private AzLookAt(Builder<T> builder) {
        this.bones = builder.bones;
        this.forwardX = builder.forwardX;
        this.forwardY = builder.forwardY;
        this.forwardZ = builder.forwardZ;
        this.target = Objects.requireNonNull(builder.target, "target");
        this.constraints = List.copyOf(builder.constraints);
    }

    public static <T> Builder<T> builder(String... bones) {
        return new Builder<>(bones);
    }

    @Override
    public void apply(AzPoseContext<T> pose) {
        final AzBoneChain chain = AzIkChain.ChainState.of(pose, this.bones);
        if (chain == null) {
            return;
        }
        chain.reset();
        final int last = chain.size() - 1;
        chain.joint(last, this.head);
        if (!this.target.resolve(pose, this.head, this.targetPos)) {
            return;
        }
        // Root first; the head position and forward axis are re-read after each bone turns.
        for (int i = 0; i <= last; i++) {
            chain.joint(last, this.head);
            chain.directionOnBone(last, this.forwardX, this.forwardY, this.forwardZ, this.forward);
            final float distance = this.head.distance(this.targetPos);
            if (distance < 1e-4f) {
                return;
            }
            this.aimPoint.set(this.forward).mul(distance).add(this.head);
            // Earlier bones take a smaller share of the remaining swing.
            chain.aim(i, this.aimPoint, this.targetPos, 1f / (last - i + 1));
            AzIkSolvers.applyConstraints(chain, i, this.constraints);
        }
        chain.apply();
    }

    public static final class Builder<T> {

        private final String[] bones;
        private float forwardX = 0f;
        private float forwardY = 0f;
        private float forwardZ = -1f;
        private AzIkTarget<T> target;
        private final List<AzBoneConstraint> constraints = new ArrayList<>();

        private Builder(String[] bones) {
            if (bones.length == 0) {
                throw new IllegalArgumentException("A look-at needs at least one bone");
            }
            this.bones = bones.clone();
        }

        /**
         * The last bone's forward axis in its own frame. Defaults to (0, 0, -1).
         */
        public Builder<T> forward(float x, float y, float z) {
            this.forwardX = x;
            this.forwardY = y;
            this.forwardZ = z;
            return this;
        }

        public Builder<T> target(AzIkTarget<T> target) {
            this.target = Objects.requireNonNull(target, "target");
            return this;
        }

        public Builder<T> constraint(AzBoneConstraint... constraints) {
            this.constraints.addAll(List.of(constraints));
            return this;
        }

        public AzLookAt<T> build() {
            return new AzLookAt<>(this);
        }
    }
}
