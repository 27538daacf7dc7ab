package mod.azure.azurelib.common.animation.pose;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A per-bone rotation limit applied to post-processor output before it is written back to the model.
 *
 * <p>Inverse kinematics and procedural processors compute rotations with no knowledge of joint limits,
 * which can produce configurations a real joint cannot reach. A constraint clamps a bone's Euler rotation
 * into a legal window so post-processors converge on valid poses.</p>
 */
public interface AzBoneConstraint {

    /**
     * Returns the name of the bone this constraint limits.
     */
    String boneName();

    /**
     * Clamps a candidate rotation in place, in radians.
     *
     * @param rotation the candidate rotation, constrained in place
     * @param bind     the bone's bind-pose rotation; limits are expressed as offsets from it
     */
    void constrain(Vector3f rotation, Vector3fc bind);
}
