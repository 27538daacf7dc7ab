package mod.azure.azurelib.common.animation.pose;

import mod.azure.azurelib.common.model.AzBone;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A pose modifier's handle on one bone of the posed model. Reads give the bone's live values; a handle on a
 * bone the model lacks reads zeros and ignores writes.
 */
public final class AzPoseBone {

    private final @Nullable AzBone bone;
    private final Vector3f rotation = new Vector3f();
    private final Vector3f position = new Vector3f();
    private final Vector3f scale = new Vector3f();
    private final Vector3f bind = new Vector3f();

    AzPoseBone(@Nullable AzBone bone) {
        this.bone = bone;
        if (bone != null) {
            var snapshot = bone.getInitialAzSnapshot();
            this.bind.set(snapshot.getRotX(), snapshot.getRotY(), snapshot.getRotZ());
        }
    }

    public boolean exists() {
        return this.bone != null;
    }

    /** Whether writes through this handle reach a bone. */
    public boolean isWritable() {
        return this.bone != null;
    }

    public @Nullable AzBone bone() {
        return this.bone;
    }

    /** The live rotation in radians. The vector is reused by the next call. */
    public Vector3fc currentRotation() {
        return this.bone == null ? this.rotation.zero() : this.rotation.set(this.bone.getRotX(), this.bone.getRotY(), this.bone.getRotZ());
    }

    /** The live offset in pixels. The vector is reused by the next call. */
    public Vector3fc currentPosition() {
        return this.bone == null ? this.position.zero() : this.position.set(this.bone.getPosX(), this.bone.getPosY(), this.bone.getPosZ());
    }

    /** The live scale. The vector is reused by the next call. */
    public Vector3fc currentScale() {
        return this.bone == null ? this.scale.set(1) : this.scale.set(this.bone.getScaleX(), this.bone.getScaleY(), this.bone.getScaleZ());
    }

    /** The bind-pose rotation in radians. */
    public Vector3fc bindRotation() {
        return this.bind;
    }

    public void setRotation(float x, float y, float z) {
        if (this.bone != null) {
            this.bone.updateRotation(x, y, z);
        }
    }

    /** Adds to the live rotation, in radians. */
    public void rotate(float x, float y, float z) {
        if (this.bone != null) {
            this.bone.updateRotation(this.bone.getRotX() + x, this.bone.getRotY() + y, this.bone.getRotZ() + z);
        }
    }
}
