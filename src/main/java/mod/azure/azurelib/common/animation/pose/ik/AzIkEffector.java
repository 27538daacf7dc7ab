package mod.azure.azurelib.common.animation.pose.ik;

import mod.azure.azurelib.common.animation.pose.AzBoneChain;

import org.joml.Vector3f;

/**
 * The point on the chain that the solver drives toward the target: a fixed offset in the tip
 * bone's frame. Offset {@code (0,0,0)} is the tip pivot.
 *
 * <p>The effector position is recomputed whenever needed, since it moves as upstream bones rotate;
 * the evaluation is allocation-free.
 *
 * @param x offset along the tip bone's X, in model units
 * @param y offset along the tip bone's Y
 * @param z offset along the tip bone's Z
 */
public record AzIkEffector(float x, float y, float z) {

    /** The tip bone's pivot itself. */
    public static final AzIkEffector PIVOT = new AzIkEffector(0f, 0f, 0f);

    /**
     * Writes the effector's model-space position into {@code dest}. The offset is interpreted in the
     * tip bone's frame.
     *
     * @param chain the chain providing the frames
     * @param dest reused scratch vector the position is written into
     * @return {@code dest}
     */
    public Vector3f position(AzBoneChain chain, Vector3f dest) {
        return chain.pointOnBone(chain.size() - 1, this.x, this.y, this.z, dest);
    }
}
