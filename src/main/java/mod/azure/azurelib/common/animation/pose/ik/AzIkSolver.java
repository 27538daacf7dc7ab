package mod.azure.azurelib.common.animation.pose.ik;

import java.util.List;

import mod.azure.azurelib.common.animation.pose.AzBoneChain;
import mod.azure.azurelib.common.animation.pose.AzBoneConstraint;

import org.joml.Vector3fc;

/**
 * Solves an IK chain: rotates the chain's bones, with the given {@link AzBoneConstraint}s applied,
 * so the effector moves toward the target.
 *
 * <p>The solver starts from a reset chain ({@link AzBoneChain#reset}) and leaves its rotations on
 * the chain; the modifier applies the result, and callers driving a chain outside a modifier apply
 * it themselves.
 */
@FunctionalInterface
public interface AzIkSolver {

    void solve(AzBoneChain chain, AzIkEffector effector, Vector3fc target, List<AzBoneConstraint> constraints);
}
