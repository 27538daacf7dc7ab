/*
 * Holds one mutable position, rotation and scale triple that a processor loads from a bone's live
 * fields, a snapshot, the bind pose or identity. The processor adjusts it with blendTowards or
 * addOffset, then writes it back with applyTo or applyToUnmarked. Per-component arithmetic is
 * handed to AzTransformMath, and every mutator returns this so that calls chain. The three vectors
 * are created once and only ever changed in place, so references taken from the accessors stay
 * valid for the life of the instance.
 */
package mod.azure.azurelib.common.animation.pose;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.model.AzBoneSnapshot;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A reusable scratch transform for programmatic pose processors.
 *
 * <p>Processors can compose a pose here and write it back to a bone in one pass. A single instance is
 * meant to be held by a processor and reused; {@link #setFromBone} and {@link #setIdentity} reset it
 * without allocating.</p>
 */
public final class AzBoneTransform {

    private final Vector3f position = new Vector3f();
    private final Vector3f rotation = new Vector3f();
    /**
     * Scale starts at one on each axis, so a fresh instance equals the result of setIdentity.
     */
    private final Vector3f scale = new Vector3f(1.0F, 1.0F, 1.0F);

    /**
     * Returns the live position vector for mutation in place.
     */
    public Vector3f position() {
        return this.position;
    }

    /**
     * Returns the live rotation vector, in radians, for mutation in place.
     */
    public Vector3f rotation() {
        return this.rotation;
    }

    /**
     * Returns the live scale vector for mutation in place.
     */
    public Vector3f scale() {
        return this.scale;
    }

    /**
     * Resets to identity and returns this transform for chaining.
     */
    public AzBoneTransform setIdentity() {
        this.position.zero();
        this.rotation.zero();
        this.scale.set(1.0F, 1.0F, 1.0F);
        return this;
    }

    /**
     * Copies another transform into this one and returns this transform for chaining.
     */
    public AzBoneTransform set(AzBoneTransform other) {
        // Copies components, so the two transforms never share vectors afterwards.
        this.position.set(other.position);
        this.rotation.set(other.rotation);
        this.scale.set(other.scale);
        return this;
    }

    /**
     * Sets position, rotation (radians), and scale to the given values and returns this transform for chaining.
     */
    public AzBoneTransform set(Vector3fc position, Vector3fc rotation, Vector3fc scale) {
        this.position.set(position);
        this.rotation.set(rotation);
        this.scale.set(scale);
        return this;
    }

    /**
     * Sets position, rotation (radians), and scale from the given bone's current fields and returns this transform for chaining.
     */
    public AzBoneTransform setFromBone(AzBone bone) {
        // Reads the bone's current fields, whereas setFromBind reads its initial snapshot.
        this.position.set(bone.getPosX(), bone.getPosY(), bone.getPosZ());
        this.rotation.set(bone.getRotX(), bone.getRotY(), bone.getRotZ());
        this.scale.set(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        return this;
    }

    /**
     * Sets position, rotation (radians), and scale from the given snapshot and returns this transform for chaining.
     */
    public AzBoneTransform setFromSnapshot(AzBoneSnapshot snapshot) {
        // The snapshot's offsets fill position.
        this.position.set(snapshot.getOffsetX(), snapshot.getOffsetY(), snapshot.getOffsetZ());
        this.rotation.set(snapshot.getRotX(), snapshot.getRotY(), snapshot.getRotZ());
        this.scale.set(snapshot.getScaleX(), snapshot.getScaleY(), snapshot.getScaleZ());
        return this;
    }

    /**
     * Loads the bind pose of a bone, or identity when the bone has no initial snapshot.
     */
    public AzBoneTransform setFromBind(AzBone bone) {
        AzBoneSnapshot bind = bone.getInitialAzSnapshot();
        // A bone without an initial snapshot falls back to identity: zero position and rotation
        // and unit scale.
        return bind == null ? setIdentity() : setFromSnapshot(bind);
    }

    /**
     * Applies this transform onto a bone via its marking setters.
     */
    public void applyTo(AzBone bone) {
        // Position, rotation and scale are written in this order through three separate update
        // setters; applyToUnmarked instead hands all three vectors over in one call.
        bone.updatePosition(this.position.x, this.position.y, this.position.z);
        bone.updateRotation(this.rotation.x, this.rotation.y, this.rotation.z);
        bone.updateScale(this.scale.x, this.scale.y, this.scale.z);
    }

    /**
     * Applies this transform onto a bone without marking it changed.
     */
    public void applyToUnmarked(AzBone bone) {
        bone.setTransformUnmarked(this.position, this.rotation, this.scale);
    }

    /**
     * Returns whether this transform exactly matches the bone's live transform.
     */
    public boolean matches(AzBone bone) {
        // Exact float comparison: any rounding difference gives false, a NaN component always
        // gives false, and 0.0 equals -0.0.
        return this.position.x == bone.getPosX() && this.position.y == bone.getPosY() && this.position.z == bone.getPosZ()
                && this.rotation.x == bone.getRotX() && this.rotation.y == bone.getRotY() && this.rotation.z == bone.getRotZ()
                && this.scale.x == bone.getScaleX() && this.scale.y == bone.getScaleY() && this.scale.z == bone.getScaleZ();
    }

    /**
     * Blends this transform toward the given target by the given weight and returns this transform for chaining.
     */
    public AzBoneTransform blendTowards(AzBoneTransform target, float weight) {
        // Each axis of each vector is blended on its own through AzTransformMath.blend, so
        // rotation angles are passed in as stored and weight means whatever that method makes of
        // it.
        blend(this.position, target.position, weight);
        blend(this.rotation, target.rotation, weight);
        blend(this.scale, target.scale, weight);
        return this;
    }

    /**
     * Adds the pose's delta from bind onto this transform and returns this transform for chaining.
     */
    public AzBoneTransform addOffset(AzBoneTransform pose, AzBoneTransform bind, float weight) {
        // Position and rotation go through AzTransformMath.additive and scale through
        // additiveScale, each given the current value, the pose value, the bind value and the
        // weight for one axis.
        this.position.set(
                AzTransformMath.additive(this.position.x, pose.position.x, bind.position.x, weight),
                AzTransformMath.additive(this.position.y, pose.position.y, bind.position.y, weight),
                AzTransformMath.additive(this.position.z, pose.position.z, bind.position.z, weight));
        this.rotation.set(
                AzTransformMath.additive(this.rotation.x, pose.rotation.x, bind.rotation.x, weight),
                AzTransformMath.additive(this.rotation.y, pose.rotation.y, bind.rotation.y, weight),
                AzTransformMath.additive(this.rotation.z, pose.rotation.z, bind.rotation.z, weight));
        this.scale.set(
                AzTransformMath.additiveScale(this.scale.x, pose.scale.x, bind.scale.x, weight),
                AzTransformMath.additiveScale(this.scale.y, pose.scale.y, bind.scale.y, weight),
                AzTransformMath.additiveScale(this.scale.z, pose.scale.z, bind.scale.z, weight));
        return this;
    }

    private static void blend(Vector3f from, Vector3fc to, float weight) {
        // Each component pairs from with the matching component of to, and the result replaces
        // from in place.
        from.set(
                AzTransformMath.blend(from.x, to.x(), weight),
                AzTransformMath.blend(from.y, to.y(), weight),
                AzTransformMath.blend(from.z, to.z(), weight));
    }

    @Override
    public String toString() {
        return "AzBoneTransform[pos=" + this.position
                + ", rot=" + this.rotation
                + ", scale=" + this.scale + "]";
    }
}
