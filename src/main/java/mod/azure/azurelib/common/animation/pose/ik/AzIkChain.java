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
 * A configured IK problem on a chain: which bones, which effector, which {@link AzIkSolver}, which
 * {@link AzIkTarget}, and which {@link AzBoneConstraint}s. Implements {@link AzPoseModifier} so it
 * composes with other modifiers on the pose: it resets the chain, resolves the target, solves and
 * applies the result.
 *
 * <p>Bones are listed root-first. The effector defaults to the tip bone's pivot; an offset makes the
 * effector a point relative to the tip bone instead.
 *
 * <p>No allocation after setup — the effector and target resolve into reused scratch vectors.
 *
 * @param <T> the animatable type
 */
public final class AzIkChain<T> implements AzPoseModifier<T> {

    private final String[] bones;
    private final AzIkEffector effector;
    private final AzIkSolver solver;
    private final AzIkTarget<T> target;
    private final List<AzBoneConstraint> constraints;
    private final Vector3f effectorPos = new Vector3f();
    private final Vector3f targetPos = new Vector3f();

    private AzIkChain(Builder<T> builder) {
        this.bones = builder.bones;
        this.effector = builder.effector;
        this.solver = builder.solver;
        this.target = Objects.requireNonNull(builder.target, "target");
        this.constraints = List.copyOf(builder.constraints);
    }

    public static <T> Builder<T> builder(String... bones) {
        return new Builder<>(bones);
    }

    @Override
    public void apply(AzPoseContext<T> pose) {
        final AzBoneChain chain = ChainState.of(pose, this.bones);
        if (chain == null) {
            return;
        }
        chain.reset();
        this.effector.position(chain, this.effectorPos);
        if (!this.target.resolve(pose, this.effectorPos, this.targetPos)) {
            return;
        }
        this.solver.solve(chain, this.effector, this.targetPos, this.constraints);
        chain.apply();
    }

    /**
     * Resolve-once cache of the bone chain, kept in the per-pose state. A failed resolve is
     * remembered and not retried.
     */
    static final class ChainState {

        private AzBoneChain chain;
        private boolean failed;

        static AzBoneChain of(AzPoseContext<?> pose, String[] bones) {
            final ChainState state = pose.state(ChainState::new);
            if (state.chain == null && !state.failed) {
                state.chain = AzBoneChain.resolve(pose, bones);
                state.failed = state.chain == null;
            }
            return state.chain;
        }
    }

    /**
     * Fluent setup for an {@link AzIkChain}. Two- and three-bone chains default to the two-bone
     * solver, any other length to CCD.
     */
    public static final class Builder<T> {

        private final String[] bones;
        private AzIkEffector effector = AzIkEffector.PIVOT;
        private AzIkSolver solver;
        private AzIkTarget<T> target;
        private final List<AzBoneConstraint> constraints = new ArrayList<>();

        private Builder(String[] bones) {
            if (bones.length == 0) {
                throw new IllegalArgumentException("An IK chain needs at least one bone");
            }
            this.bones = bones.clone();
            this.solver = bones.length == 2 || bones.length == 3 ? AzIkSolvers.twoBone() : AzIkSolvers.ccd(10, 0.1f);
        }

        /**
         * Offsets the effector from the tip bone's pivot, in model units.
         */
        public Builder<T> effector(float x, float y, float z) {
            this.effector = new AzIkEffector(x, y, z);
            return this;
        }

        public Builder<T> solver(AzIkSolver solver) {
            this.solver = Objects.requireNonNull(solver, "solver");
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

        public AzIkChain<T> build() {
            return new AzIkChain<>(this);
        }
    }
}
