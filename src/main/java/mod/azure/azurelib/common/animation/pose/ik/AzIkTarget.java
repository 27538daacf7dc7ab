package mod.azure.azurelib.common.animation.pose.ik;

import mod.azure.azurelib.common.animation.pose.AzPoseContext;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Supplies an IK chain's model-space target each frame into a caller-owned vector. Returning false
 * skips the solve (no valid target this frame — e.g. a raycast that missed).
 *
 * @param <T> the animatable type
 */
@FunctionalInterface
public interface AzIkTarget<T> {

    /**
     * @param pose   the current pose context
     * @param effector the effector's model-space position before this solve
     * @param dest   the model-space slot to fill with the target position
     * @return whether a valid target exists this frame
     */
    boolean resolve(AzPoseContext<T> pose, Vector3fc effector, Vector3f dest);
}
