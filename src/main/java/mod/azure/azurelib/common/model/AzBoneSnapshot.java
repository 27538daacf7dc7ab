/*
 * An immutable holder of nine floats for a bone: its offset, its rotation in radians and its
 * scale, read through getters only.
 */
package mod.azure.azurelib.common.model;

/**
 * An immutable copy of a bone's offset, rotation (radians) and scale, such as its bind pose.
 */
public final class AzBoneSnapshot {
	private final float offsetX, offsetY, offsetZ;
	private final float rotX, rotY, rotZ;
	private final float scaleX, scaleY, scaleZ;

	/**
	 * The arguments come in the order offset, rotation, scale. AzBone builds its bind pose with a
	 * zero offset and a unit scale, keeping only the given rotation.
	 */
	public AzBoneSnapshot(float offsetX, float offsetY, float offsetZ, float rotX, float rotY, float rotZ, float scaleX, float scaleY, float scaleZ) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
		this.rotX = rotX;
		this.rotY = rotY;
		this.rotZ = rotZ;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
	}

	public float getOffsetX() {
		return this.offsetX;
	}

	public float getOffsetY() {
		return this.offsetY;
	}

	public float getOffsetZ() {
		return this.offsetZ;
	}

	public float getRotX() {
		return this.rotX;
	}

	public float getRotY() {
		return this.rotY;
	}

	public float getRotZ() {
		return this.rotZ;
	}

	public float getScaleX() {
		return this.scaleX;
	}

	public float getScaleY() {
		return this.scaleY;
	}

	public float getScaleZ() {
		return this.scaleZ;
	}
}
