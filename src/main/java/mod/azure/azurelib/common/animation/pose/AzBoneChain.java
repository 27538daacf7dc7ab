/*
 * Binds a named root-to-tip subset of a model's bones to the full ancestor path of the tip bone,
 * then lets callers edit candidate Euler rotations for that subset without touching the model.
 * Every query (joint, pointOnBone, directionOnBone) and edit (aim, rotateAround) first runs
 * ensureFk, which rebuilds model-space pivots and matrices for the whole path from the candidates
 * plus the live pose of the other path bones. ensureFk is skipped while no candidate has changed.
 * constrain clamps candidates with a constraint, and apply is the only step that writes them back
 * to the bones, so the usual order is resolve, edits and constraints, then apply.
 */
package mod.azure.azurelib.common.animation.pose;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import mod.azure.azurelib.common.model.AzBone;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A bone chain bound to the model by bone name.
 *
 * <p>An {@link AzBoneChain} is given the ordered root-to-tip names of its bones and resolves the full
 * hierarchy from the model. It keeps candidate rotations for the chain bones, computes their forward
 * kinematics and can reorient segments to aim at a target. Only the chain's own bones are written by
 * {@link #apply()}; every bone outside it keeps its sampled animation.</p>
 */
public final class AzBoneChain {

    /**
     * Scales pixel coordinates to model space: a pivot at 16 pixels becomes 1.0, so every position
     * computed here uses the 1/16 scale.
     */
    private static final float PIXEL = 1.0F / 16.0F;
    /**
     * One full turn, used by nearest to shift angles by whole turns.
     */
    private static final float TWO_PI = (float) (Math.PI * 2.0);
    /**
     * Below this length a bone direction counts as degenerate, and directionOnBone returns the
     * zero vector.
     */
    private static final float EPSILON = 1.0e-7F;

    /** Full root-to-tip bone hierarchy, root first. */
    private final AzPoseBone[] path;

    /** chain order root-to-tip -&gt; index into {@link #path}. */
    private final int[] chainToPath;

    /** path index -&gt; chain order, or -1 if the bone is not part of the chain. */
    private final int[] pathToChain;

    /** Authoritative candidate Euler angles per chain bone: x,y,z triplets of radians. */
    private final float[] euler;

    /** Model-space position of every path node's pivot, populated by {@link #ensureFk()}. */
    private final float[] jointPos;

    /** Accumulated linear part (rotation and scale) per path node. */
    private final float[] linear;

    /** Accumulated parent rotation (without scale) per path node, used to write rotations. */
    private final float[] parentRot;

    /**
     * Set by reset, setRotation and rotateAround, and cleared at the end of ensureFk; starting
     * true forces the first query to build the cache. Only changes made through this class set it,
     * so the live rotations of non-chain bones are read as they were at the last rebuild.
     */
    private boolean fkDirty = true;

    // Scratch - 3x3 matrices for transform composition.
    private final float[] matA = new float[9];
    /**
     * matB and matC are more than scratch: ensureFk uses matC as the running world matrix and matB
     * as the running parent rotation. Any method that uses them for its own math must therefore
     * call ensureFk before that math, not after it.
     */
    private final float[] matB = new float[9];
    private final float[] matC = new float[9];

    // Scratch - up to two candidate Euler solutions.
    private final float[] candidates = new float[6];

    // Scratch - reused vector for constraints.
    private final Vector3f scratchRotation = new Vector3f();

    private AzBoneChain(AzPoseBone[] path, int[] chainToPath) {
        this.path = path;
        this.chainToPath = chainToPath;

        // Filled with -1 first, so path bones that were not named stay marked as non-chain and
        // ensureFk reads their live rotation. Example: path [body, arm, hand] with chainToPath [1,
        // 2] gives pathToChain [-1, 0, 1].
        pathToChain = new int[path.length];
        Arrays.fill(pathToChain, -1);
        for (int chain = 0; chain < chainToPath.length; chain++) {
            pathToChain[chainToPath[chain]] = chain;
        }

        // Three angles per chain bone, three coordinates per path node, and one row-major 3x3
        // block of nine floats per path node in each matrix array.
        euler = new float[chainToPath.length * 3];
        jointPos = new float[path.length * 3];
        linear = new float[path.length * 9];
        parentRot = new float[path.length * 9];
    }

    /**
     * Resolves a chain from the ordered root-to-tip bone names, or returns {@code null} when the bones are
     * missing from the model or are not in root-to-tip order.
     */
    @Nullable
    public static AzBoneChain resolve(AzPoseContext<?> pose, String... boneNames) {
        // An empty name list names no tip, so no chain is built.
        if (boneNames.length == 0) {
            return null;
        }

        // The last name is the tip, and its ancestry defines the whole path.
        AzPoseBone tip = pose.bone(boneNames[boneNames.length - 1]);
        if (!tip.exists()) {
            return null;
        }

        ArrayList<AzBone> hierarchy = new ArrayList<>();
        // Walks parents upward from the tip and then reverses the list, so path[0] is the topmost
        // ancestor and the tip is last.
        for (AzBone cursor = tip.bone(); cursor != null; cursor = cursor.getParent()) {
            hierarchy.add(cursor);
        }
        Collections.reverse(hierarchy);

        AzPoseBone[] path = new AzPoseBone[hierarchy.size()];
        for (int index = 0; index < path.length; index++) {
            // Each ancestor is fetched again through the pose context by name, so path holds
            // pose-context handles rather than raw bones.
            path[index] = pose.bone(hierarchy.get(index).getName());
        }

        int[] chainToPath = new int[boneNames.length];
        // Names are matched by a forward-only scan that starts past the previous match, which
        // enforces root-to-tip order and lets the chain skip bones. For path [body, arm, hand],
        // the names (body, hand) give [0, 2] with arm driven by its live rotation. The names
        // (hand, arm) fail, because arm is searched for only after index 2.
        int search = 0;
        for (int chain = 0; chain < boneNames.length; chain++) {
            int found = -1;
            for (int index = search; index < path.length; index++) {
                if (path[index].bone().getName().equals(boneNames[chain])) {
                    found = index;
                    break;
                }
            }
            // A name that is not an ancestor of the tip, or that appears out of order, rejects the
            // whole chain.
            if (found < 0) {
                return null;
            }
            chainToPath[chain] = found;
            search = found + 1;
        }

        AzBoneChain chain = new AzBoneChain(path, chainToPath);
        // Seeds the candidates from the currently sampled rotations, so a chain that is never
        // edited applies the pose unchanged.
        chain.reset();
        return chain;
    }

    public int size() {
        return chainToPath.length;
    }

    /**
     * Chain index 0 is the first name passed to resolve, not necessarily the model root.
     */
    public AzPoseBone bone(int chain) {
        return path[chainToPath[chain]];
    }

    /** Snapshots every chain bone's current (animation-sampled) rotation as the candidate to edit. */
    public void reset() {
        for (int chain = 0; chain < chainToPath.length; chain++) {
            Vector3fc rotation = bone(chain).currentRotation();
            euler[chain * 3]      = rotation.x();
            euler[chain * 3 + 1]  = rotation.y();
            euler[chain * 3 + 2]  = rotation.z();
        }
        fkDirty = true;
    }

    /**
     * Returns the candidate, which can differ from the bone's live rotation until apply runs.
     */
    public Vector3f rotation(int chain, Vector3f dest) {
        return dest.set(euler[chain * 3], euler[chain * 3 + 1], euler[chain * 3 + 2]);
    }

    /** Assigns a candidate Euler rotation without applying it to the model. */
    public void setRotation(int chain, float x, float y, float z) {
        euler[chain * 3]      = x;
        euler[chain * 3 + 1]  = y;
        euler[chain * 3 + 2]  = z;
        fkDirty = true;
    }

    /** Chain bone pivot in model space. */
    public Vector3f joint(int chain, Vector3f dest) {
        ensureFk();
        int index = chainToPath[chain] * 3;
        return dest.set(jointPos[index], jointPos[index + 1], jointPos[index + 2]);
    }

    /** A point on the chain bone, given in bone-local coordinates (pixels), in model space. */
    public Vector3f pointOnBone(int chain, float localX, float localY, float localZ, Vector3f dest) {
        ensureFk();
        int index = chainToPath[chain];

        // Bone-local pixels to pivot-local model space. Bone X points opposite to model +X, hence the negation.
        float x = -localX * PIXEL;
        float y =  localY * PIXEL;
        float z =  localZ * PIXEL;

        // The result is jointPos + linear * local, where linear carries this bone's accumulated
        // rotation and scale. A local point (0, 0, 0) returns the pivot itself, and localX = 16
        // first becomes x = -1.0.
        int m = index * 9;
        int j = index * 3;
        return dest.set(
                jointPos[j]     + linear[m]     * x + linear[m + 1] * y + linear[m + 2] * z,
                jointPos[j + 1] + linear[m + 3] * x + linear[m + 4] * y + linear[m + 5] * z,
                jointPos[j + 2] + linear[m + 6] * x + linear[m + 7] * y + linear[m + 8] * z);
    }

    /** A unit direction along the chain bone's local axis, in model space. */
    public Vector3f directionOnBone(int chain, float localX, float localY, float localZ, Vector3f dest) {
        ensureFk();
        int m = chainToPath[chain] * 9;

        // Only the X sign flip is applied; the pixel scale is skipped because the result is
        // normalized, although the bone's scale still skews the direction before normalizing.
        float x = -localX;
        float dx = linear[m]     * x + linear[m + 1] * localY + linear[m + 2] * localZ;
        float dy = linear[m + 3] * x + linear[m + 4] * localY + linear[m + 5] * localZ;
        float dz = linear[m + 6] * x + linear[m + 7] * localY + linear[m + 8] * localZ;

        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero local vector or a collapsed scale gives a length below EPSILON, which is reported
        // as the zero vector instead of being divided by.
        return length < EPSILON ? dest.set(0.0F, 0.0F, 0.0F) : dest.set(dx / length, dy / length, dz / length);
    }

    /**
     * Reorients the bone so {@code fromPoint} rotates toward {@code toPoint} about {@code chain}'s pivot,
     * by the fraction {@code strength} of the full angle.
     *
     * @return whether the bone was rotated
     */
    public boolean aim(int chain, Vector3fc fromPoint, Vector3fc toPoint, float strength) {
        ensureFk();
        int j = chainToPath[chain] * 3;

        // Both points are taken relative to the bone's pivot, because the rotation turns about
        // that pivot.
        float x1 = fromPoint.x() - jointPos[j],   y1 = fromPoint.y() - jointPos[j + 1], z1 = fromPoint.z() - jointPos[j + 2];
        float x2 = toPoint.x()   - jointPos[j],   y2 = toPoint.y()   - jointPos[j + 1], z2 = toPoint.z()   - jointPos[j + 2];

        float len1 = (float) Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);
        float len2 = (float) Math.sqrt(x2 * x2 + y2 * y2 + z2 * z2);
        // A point sitting on the pivot has no direction to aim with, so nothing is rotated.
        if (len1 < 1.0e-5F || len2 < 1.0e-5F) {
            return false;
        }

        x1 /= len1; y1 /= len1; z1 /= len1;
        x2 /= len2; y2 /= len2; z2 /= len2;

        // Axis = u cross v, angle = atan2(|u x v|, u . v); the sine form is accurate across the whole range.
        float ax = y1 * z2 - z1 * y2;
        float ay = z1 * x2 - x1 * z2;
        float az = x1 * y2 - y1 * x2;
        float axisLength = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        float cosine = x1 * x2 + y1 * y2 + z1 * z2;
        // Scaling the angle makes strength a partial turn: for perpendicular directions the full
        // angle is pi/2, so strength 0.5 turns the bone by pi/4 and strength 1 aligns it fully.
        float angle = (float) Math.atan2(axisLength, cosine) * strength;

        // Parallel unit vectors with a positive cosine already point the same way and need no
        // rotation.
        if (axisLength < 1.0e-6F) {
            if (cosine > 0.0F) {
                return false;
            }
            // Collinear anti-parallel: use any axis perpendicular to the current direction.
            if (Math.abs(x1) < 0.9F) {
                ax = 0.0F; ay = z1; az = -y1;
            }
            else {
                ax = -z1; ay = 0.0F; az = x1;
            }
            axisLength = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        }

        // A tiny angle, including any result of strength 0, is reported as no rotation and leaves
        // the cache valid.
        if (Math.abs(angle) < 1.0e-6F) {
            return false;
        }

        // Only this bone's candidate changes; points carried by this bone or its descendants
        // follow it at the next FK rebuild.
        rotateAround(chain, ax / axisLength, ay / axisLength, az / axisLength, angle);
        return true;
    }

    /**
     * Rotates the chain bone about a model-space axis by {@code angle} radians, keeping its parents fixed.
     * Exposed for solvers that walk the chain themselves.
     */
    public void rotateAround(int chain, float axisX, float axisY, float axisZ, float angle) {
        // Called first because it overwrites matA, matB and matC, and because parentRot must
        // reflect the current candidates.
        ensureFk();
        int index = chainToPath[chain];
        int e = chain * 3;

        // The delta is a model-space rotation; conjugating it by the parent rotation P expresses
        // it in the bone's parent frame, so it can premultiply the local rotation.
        axisAngle(axisX, axisY, axisZ, angle, matA);
        // newLocalRot = P^T * delta * P * oldLocalRot
        mulTransposeA(parentRot, index * 9, matA, matB);
        mul(matB, 0, parentRot, index * 9, matC);

        eulerZYX(euler[e], euler[e + 1], euler[e + 2], matA);
        mul(matC, 0, matA, 0, matB);

        // Converts back to the Euler angles closest to the old ones, so repeated small rotations
        // do not make the stored angles jump by a turn or switch branch.
        toEulerNearest(matB, euler[e], euler[e + 1], euler[e + 2], e);
        fkDirty = true;
    }

    /** Clamps the chain bone's candidate rotation with the given constraint, if it targets that bone. */
    public void constrain(int chain, AzBoneConstraint constraint) {
        AzPoseBone editable = bone(chain);
        // The constraint applies only when its bone name matches this chain bone; a mismatch or a
        // missing bone leaves the candidate untouched, so the same constraint can be offered to
        // every chain index.
        if (editable.bone() == null || !constraint.boneName().equals(editable.bone().getName())) {
            return;
        }

        int e = chain * 3;
        // Clamping goes through the reused scratch vector, so nothing is allocated, and the
        // write-back through setRotation marks the cache stale.
        Vector3f rotation = scratchRotation.set(euler[e], euler[e + 1], euler[e + 2]);
        constraint.constrain(rotation, editable.bindRotation());
        setRotation(chain, rotation.x, rotation.y, rotation.z);
    }

    /** Writes every candidate rotation into its chain bone, overriding this tick's animation. */
    public void apply() {
        // Candidates are written as stored, with no wrapping, so after aim or rotateAround the
        // angles can lie outside a single turn.
        for (int chain = 0; chain < chainToPath.length; chain++) {
            bone(chain).setRotation(euler[chain * 3], euler[chain * 3 + 1], euler[chain * 3 + 2]);
        }
    }

    /** Recomputes model-space positions and rotations for the whole hierarchy from the candidate rotations. */
    private void ensureFk() {
        if (!fkDirty) {
            return;
        }

        // world holds the accumulated parent linear part (rotation times scale), matB the
        // accumulated parent rotation without scale, and translation the part that maps a
        // parent-pivot-relative offset into model space; all start at identity or zero for the
        // root.
        float[] world = matC;
        identity(world);
        float translationX = 0.0F;
        float translationY = 0.0F;
        float translationZ = 0.0F;
        identity(matB);

        for (int index = 0; index < path.length; index++) {
            AzPoseBone node = path[index];
            AzBone bone = node.bone();
            Vector3fc position = node.currentPosition();
            Vector3fc scale = node.currentScale();

            int chain = pathToChain[index];
            float rotX, rotY, rotZ;
            // Chain bones use their candidates and every other path bone its live rotation, so
            // changing one candidate moves every descendant on the path.
            if (chain >= 0) {
                rotX = euler[chain * 3];
                rotY = euler[chain * 3 + 1];
                rotZ = euler[chain * 3 + 2];
            }
            else {
                Vector3fc live = node.currentRotation();
                rotX = live.x(); rotY = live.y(); rotZ = live.z();
            }

            float pivotX = bone.getPivotX() * PIXEL;
            float pivotY = bone.getPivotY() * PIXEL;
            float pivotZ = bone.getPivotZ() * PIXEL;

            // Bone X points opposite to model +X, hence the negation.
            float localJointX = -position.x() * PIXEL + pivotX;
            float localJointY =  position.y() * PIXEL + pivotY;
            float localJointZ =  position.z() * PIXEL + pivotZ;

            // The joint is the parent transform applied to this bone's offset plus pivot. Example:
            // a root with pivot (0, 16, 0) and no offset lands at (0, 1, 0) and, with no rotation
            // and unit scale, leaves translation at zero; a child with pivot (0, 24, 0) then lands at
            // (0, 1.5, 0).
            int j = index * 3;
            jointPos[j] = world[0] * localJointX + world[1] * localJointY + world[2] * localJointZ + translationX;
            jointPos[j + 1] = world[3] * localJointX + world[4] * localJointY + world[5] * localJointZ + translationY;
            jointPos[j + 2] = world[6] * localJointX + world[7] * localJointY + world[8] * localJointZ + translationZ;

            // parentRot keeps the rotation accumulated above this node, which rotateAround later
            // uses to bring model-space deltas into this bone's frame.
            System.arraycopy(matB, 0, parentRot, index * 9, 9);

            eulerZYX(rotX, rotY, rotZ, matA);
            // matB now includes this bone's rotation and becomes the parent rotation of the next
            // node.
            mul(parentRot, index * 9, matA, 0, matB);

            // linear = world * rotation * diag(scale); the next translation is pivot-relative.
            int m = index * 9;
            mul(world, 0, matA, 0, linear, m);
            for (int row = 0; row < 3; row++) {
                linear[m + row * 3]     *= scale.x();
                linear[m + row * 3 + 1] *= scale.y();
                linear[m + row * 3 + 2] *= scale.z();
            }

            // The next node's world is this node's linear part, and translation is chosen so that
            // world * pivot + translation equals this joint. This makes a child's pivot and offset
            // act relative to this bone's pivot.
            System.arraycopy(linear, m, world, 0, 9);
            translationX = jointPos[j]     - (world[0] * pivotX + world[1] * pivotY + world[2] * pivotZ);
            translationY = jointPos[j + 1] - (world[3] * pivotX + world[4] * pivotY + world[5] * pivotZ);
            translationZ = jointPos[j + 2] - (world[6] * pivotX + world[7] * pivotY + world[8] * pivotZ);
        }

        fkDirty = false;
    }

    // ---------------------------------------------------------------------------------------
    // 3x3 matrix helpers (row-major)
    // ---------------------------------------------------------------------------------------

    private static void identity(float[] m) {
        Arrays.fill(m, 0, 9, 0.0F);
        m[0] = 1.0F;
        m[4] = 1.0F;
        m[8] = 1.0F;
    }

    /** Rz(z) * Ry(y) * Rx(x). */
    static void eulerZYX(float x, float y, float z, float[] m) {
        float cx = (float) Math.cos(x), sx = (float) Math.sin(x);
        float cy = (float) Math.cos(y), sy = (float) Math.sin(y);
        float cz = (float) Math.cos(z), sz = (float) Math.sin(z);

        m[0] = cz * cy;
        m[1] = cz * sy * sx - sz * cx;
        m[2] = cz * sy * cx + sz * sx;
        m[3] = sz * cy;
        m[4] = sz * sy * sx + cz * cx;
        m[5] = sz * sy * cx - cz * sx;
        // m[6] = -sin(y), and toEulerNearest reads this entry back together with m[7], m[8], m[3],
        // m[0] and, at gimbal lock, m[1] and m[2]; changing this layout means changing that
        // extraction too.
        m[6] = -sy;
        m[7] = cy * sx;
        m[8] = cy * cx;
    }

    /**
     * Rodrigues rotation matrix about a unit axis; the axis must already be normalized, as aim
     * ensures before it calls rotateAround.
     */
    private static void axisAngle(float x, float y, float z, float angle, float[] m) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float oneMinusCos = 1.0F - cos;

        m[0] = oneMinusCos * x * x + cos;
        m[1] = oneMinusCos * x * y - sin * z;
        m[2] = oneMinusCos * x * z + sin * y;
        m[3] = oneMinusCos * x * y + sin * z;
        m[4] = oneMinusCos * y * y + cos;
        m[5] = oneMinusCos * y * z - sin * x;
        m[6] = oneMinusCos * x * z - sin * y;
        m[7] = oneMinusCos * y * z + sin * x;
        m[8] = oneMinusCos * z * z + cos;
    }

    /** dest = left * right. */
    private static void mul(float[] left, int leftOffset, float[] right, int rightOffset, float[] dest) {
        mul(left, leftOffset, right, rightOffset, dest, 0);
    }

    /** dest = left * right, with the result written to {@code dest[destOffset..destOffset+9)}. */
    private static void mul(float[] left, int leftOffset, float[] right, int rightOffset, float[] dest, int destOffset) {
        // All nine results go to locals before any is stored, so dest may be the same array and
        // range as left or right.
        float r0, r1, r2, r3, r4, r5, r6, r7, r8;
        r0 = left[leftOffset] * right[rightOffset] + left[leftOffset + 1] * right[rightOffset + 3] + left[leftOffset + 2] * right[rightOffset + 6];
        r1 = left[leftOffset] * right[rightOffset + 1] + left[leftOffset + 1] * right[rightOffset + 4] + left[leftOffset + 2] * right[rightOffset + 7];
        r2 = left[leftOffset] * right[rightOffset + 2] + left[leftOffset + 1] * right[rightOffset + 5] + left[leftOffset + 2] * right[rightOffset + 8];
        r3 = left[leftOffset + 3] * right[rightOffset] + left[leftOffset + 4] * right[rightOffset + 3] + left[leftOffset + 5] * right[rightOffset + 6];
        r4 = left[leftOffset + 3] * right[rightOffset + 1] + left[leftOffset + 4] * right[rightOffset + 4] + left[leftOffset + 5] * right[rightOffset + 7];
        r5 = left[leftOffset + 3] * right[rightOffset + 2] + left[leftOffset + 4] * right[rightOffset + 5] + left[leftOffset + 5] * right[rightOffset + 8];
        r6 = left[leftOffset + 6] * right[rightOffset] + left[leftOffset + 7] * right[rightOffset + 3] + left[leftOffset + 8] * right[rightOffset + 6];
        r7 = left[leftOffset + 6] * right[rightOffset + 1] + left[leftOffset + 7] * right[rightOffset + 4] + left[leftOffset + 8] * right[rightOffset + 7];
        r8 = left[leftOffset + 6] * right[rightOffset + 2] + left[leftOffset + 7] * right[rightOffset + 5] + left[leftOffset + 8] * right[rightOffset + 8];
        dest[destOffset] = r0; dest[destOffset + 1] = r1; dest[destOffset + 2] = r2;
        dest[destOffset + 3] = r3; dest[destOffset + 4] = r4; dest[destOffset + 5] = r5;
        dest[destOffset + 6] = r6; dest[destOffset + 7] = r7; dest[destOffset + 8] = r8;
    }

    /** dest = left^T * right. */
    private static void mulTransposeA(float[] left, int leftOffset, float[] right, float[] dest) {
        // Indexes left column by column to use its transpose, which for a rotation matrix is its
        // inverse. dest must not alias left or right, because it is written while they are still
        // being read.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                dest[i * 3 + j] = left[leftOffset + i] * right[j]
                        + left[leftOffset + 3 + i] * right[3 + j]
                        + left[leftOffset + 6 + i] * right[6 + j];
            }
        }
    }

    /**
     * Extracts the ZYX Euler triple of {@code m}, choosing among the two solution branches and the +/-2pi
     * candidates the one nearest to {@code prev*}, so the recovered angles vary continuously frame to frame.
     */
    private void toEulerNearest(float[] m, float prevX, float prevY, float prevZ, int chainOffset) {
        // Clamped because rounding can push -m[6] slightly past 1, where asin would return NaN.
        float sinY = Math.clamp(-m[6], -1.0F, 1.0F);
        float y1 = (float) Math.asin(sinY);
        float cosY = (float) Math.cos(y1);

        int count;
        // Away from gimbal lock, (x, y, z) and (x + pi, pi - y, z + pi) produce the same matrix,
        // so both are kept as candidates.
        if (cosY > 1.0e-5F) {
            float x1 = (float) Math.atan2(m[7], m[8]);
            float z1 = (float) Math.atan2(m[3], m[0]);
            candidates[0] = x1;            candidates[1] = y1;   candidates[2] = z1;
            candidates[3] = x1 + (float) Math.PI; candidates[4] = (float) Math.PI - y1; candidates[5] = z1 + (float) Math.PI;
            count = 2;
        }
        else {
            // Gimbal lock: only the combined x/z angle is recoverable, so z keeps its previous value.
            if (sinY > 0.0F) {
                // At y = +pi/2, m[1] and m[2] equal sin(x - z) and cos(x - z), so x = z + atan2;
                // at y = -pi/2 they give x + z. Fixing z at prevZ assigns the whole change to x.
                candidates[0] = prevZ + (float) Math.atan2(m[1], m[2]);
                candidates[1] = (float) Math.PI / 2.0F; candidates[2] = prevZ;
            }
            else {
                candidates[0] = (float) Math.atan2(-m[1], -m[2]) - prevZ;
                candidates[1] = -(float) Math.PI / 2.0F; candidates[2] = prevZ;
            }
            count = 1;
        }

        // Each candidate is first unwrapped per axis toward the previous angles, then the one with
        // the smallest squared distance wins; on a tie the first branch is kept.
        int best = 0;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            int o = i * 3;
            candidates[o]     = nearest(candidates[o],     prevX);
            candidates[o + 1] = nearest(candidates[o + 1], prevY);
            candidates[o + 2] = nearest(candidates[o + 2], prevZ);

            float dx = candidates[o] - prevX;
            float dy = candidates[o + 1] - prevY;
            float dz = candidates[o + 2] - prevZ;
            float distance = dx * dx + dy * dy + dz * dz;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }

        euler[chainOffset]     = candidates[best * 3];
        euler[chainOffset + 1] = candidates[best * 3 + 1];
        euler[chainOffset + 2] = candidates[best * 3 + 2];
    }

    /** Shifts {@code angle} by whole turns so it lands closest to {@code reference}. */
    private static float nearest(float angle, float reference) {
        // Example: angle 3.0 and reference -3.0 give round(-6.0 / 6.283) = -1, so 3.0 becomes
        // about -3.283, which is 0.283 from the reference instead of 6.0.
        int turns = Math.round((reference - angle) / TWO_PI);
        return angle + turns * TWO_PI;
    }
}
