package mod.azure.azurelib.common.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;

/**
 * A bone of a baked model: its place in the hierarchy, its pivot in pixels (X already mirrored into the
 * model frame), its cubes and locators, its bind pose and its live transform.
 *
 * <p>The live transform is an offset in pixels, a rotation in radians (Z, then Y, then X) and a scale. The
 * marking setters record that the bone was posed this frame; {@link #resetToBind()} puts the bind pose back and
 * clears the mark. Once tracking is turned on, the renderer fills {@link #getLocalSpaceMatrix()} at each pose, and
 * {@link #isTrackingMatrices()} holds from the first of them on.</p>
 */
public class AzBone {
	private final @Nullable AzBone parent;
	private final String name;
	private final List<AzBone> children = new ArrayList<>();
	private final List<AzCube> cubes = new ArrayList<>();
	private final Map<String, AzBoneLocator> locators = new LinkedHashMap<>();
	private final float pivotX, pivotY, pivotZ;
	private final AzBoneSnapshot initialSnapshot;
	private final Matrix4f localSpaceMatrix = new Matrix4f();

	private float posX, posY, posZ;
	private float rotX, rotY, rotZ;
	private float scaleX = 1, scaleY = 1, scaleZ = 1;
	private boolean changed;
	private boolean trackingMatrices;
	private boolean matricesFilled;
	private boolean hidden;
	private boolean hidingChildren;
	private boolean lodHidden;

	/**
	 * Creates a bone under {@code parent} (or a top-level bone when it is {@code null}); the bind pose is the
	 * given rotation in radians with no offset and unit scale.
	 */
	public AzBone(@Nullable AzBone parent, String name, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
		this.parent = parent;
		this.name = name;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.pivotZ = pivotZ;
		this.initialSnapshot = new AzBoneSnapshot(0, 0, 0, rotX, rotY, rotZ, 1, 1, 1);
		resetToBind();

		if (parent != null) {
			parent.children.add(this);
		}
	}

	public String getName() {
		return this.name;
	}

	public @Nullable AzBone getParent() {
		return this.parent;
	}

	public List<AzBone> getChildBones() {
		return this.children;
	}

	public List<AzCube> getCubes() {
		return this.cubes;
	}

	/** Locators by name; models built in code add theirs here. */
	public Map<String, AzBoneLocator> getLocators() {
		return this.locators;
	}

	public float getPivotX() {
		return this.pivotX;
	}

	public float getPivotY() {
		return this.pivotY;
	}

	public float getPivotZ() {
		return this.pivotZ;
	}

	public float getPosX() {
		return this.posX;
	}

	public float getPosY() {
		return this.posY;
	}

	public float getPosZ() {
		return this.posZ;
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

	public void updatePosition(float x, float y, float z) {
		this.posX = x;
		this.posY = y;
		this.posZ = z;
		this.changed = true;
	}

	public void updateRotation(float x, float y, float z) {
		this.rotX = x;
		this.rotY = y;
		this.rotZ = z;
		this.changed = true;
	}

	public void updateScale(float x, float y, float z) {
		this.scaleX = x;
		this.scaleY = y;
		this.scaleZ = z;
		this.changed = true;
	}

	/** Sets the whole live transform without marking the bone as posed. */
	public void setTransformUnmarked(Vector3fc position, Vector3fc rotation, Vector3fc scale) {
		this.posX = position.x();
		this.posY = position.y();
		this.posZ = position.z();
		this.rotX = rotation.x();
		this.rotY = rotation.y();
		this.rotZ = rotation.z();
		this.scaleX = scale.x();
		this.scaleY = scale.y();
		this.scaleZ = scale.z();
	}

	/** Whether a marking setter posed this bone since the last {@link #resetToBind()}. */
	public boolean isChanged() {
		return this.changed;
	}

	/** Puts the bind pose back and clears the posed mark; the animator does this at the start of each frame. */
	public void resetToBind() {
		var bind = this.initialSnapshot;
		this.posX = bind.getOffsetX();
		this.posY = bind.getOffsetY();
		this.posZ = bind.getOffsetZ();
		this.rotX = bind.getRotX();
		this.rotY = bind.getRotY();
		this.rotZ = bind.getRotZ();
		this.scaleX = bind.getScaleX();
		this.scaleY = bind.getScaleY();
		this.scaleZ = bind.getScaleZ();
		this.changed = false;
	}

	/** The bind pose. */
	public AzBoneSnapshot getInitialAzSnapshot() {
		return this.initialSnapshot;
	}

	/** Whether tracking is on and a pose has filled {@link #getLocalSpaceMatrix()} since it was turned on. */
	public boolean isTrackingMatrices() {
		return this.trackingMatrices && this.matricesFilled;
	}

	public void setTrackingMatrices(boolean trackingMatrices) {
		this.trackingMatrices = trackingMatrices;
		this.matricesFilled &= trackingMatrices;
	}

	/** The renderer's pose of this bone: sets the local-space matrix to {@code feet · pose} while tracking is on. */
	public void trackMatrices(Matrix4fc feet, Matrix4fc pose) {
		if (this.trackingMatrices) {
			feet.mul(pose, this.localSpaceMatrix);
			this.matricesFilled = true;
		}
	}

	/**
	 * The bone's matrix up to its pivot, relative to the entity's feet and including the render yaw: a
	 * pivot-relative point in blocks maps to an entity-relative world offset. Filled by the renderer.
	 */
	public Matrix4f getLocalSpaceMatrix() {
		return this.localSpaceMatrix;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** Whether hiding this bone hides its children as well. */
	public boolean isHidingChildren() {
		return this.hidingChildren;
	}

	public void setHidingChildren(boolean hidingChildren) {
		this.hidingChildren = hidingChildren;
	}

	/** Whether the bone is hidden by level of detail, so its matrices are not current. */
	public boolean getLodHidden() {
		return this.lodHidden;
	}

	public void setLodHidden(boolean lodHidden) {
		this.lodHidden = lodHidden;
	}

	@Override
	public String toString() {
		return "AzBone[" + this.name + "]";
	}
}
