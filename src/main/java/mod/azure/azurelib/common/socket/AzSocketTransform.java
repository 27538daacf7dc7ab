package mod.azure.azurelib.common.socket;

import net.minecraft.class_243;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A socket resolved to world space: where it is, which way its axes point and the scale
 * from bedrock units into world space along each axis.
 */
public final class AzSocketTransform {

    private double x;
    private double y;
    private double z;
    private final Vector3f axisX = new Vector3f(1, 0, 0);
    private final Vector3f axisY = new Vector3f(0, 1, 0);
    private final Vector3f axisZ = new Vector3f(0, 0, 1);
    /** Blocks per bedrock unit along each local axis. */
    private float scaleX = 1.0f / 16.0f;
    private float scaleY = 1.0f / 16.0f;
    private float scaleZ = 1.0f / 16.0f;

    /** Records {@code (x, y, z)} and the three basis vectors. */
    void set(double x, double y, double z, Vector3f axisX, Vector3f axisY, Vector3f axisZ) {
        this.x = x;
        this.y = y;
        this.z = z;
        // The axes' lengths carry the scale; the stored axes are unit vectors.
        this.scaleX = axisX.length() / 16.0f;
        this.scaleY = axisY.length() / 16.0f;
        this.scaleZ = axisZ.length() / 16.0f;
        normalizeInto(this.axisX, axisX);
        normalizeInto(this.axisY, axisY);
        normalizeInto(this.axisZ, axisZ);
    }

    private static void normalizeInto(Vector3f dest, Vector3f source) {
        float length = source.length();
        if (length < 1.0e-8f) {
            dest.zero();
        } else {
            dest.set(source).div(length);
        }
    }

    public class_243 position() {
        return new class_243(x, y, z);
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    /** The world point of a socket-local point given in bedrock units. */
    public class_243 point(float bbX, float bbY, float bbZ) {
        // Bedrock X is mirrored.
        float lx = -bbX * this.scaleX;
        float ly = bbY * this.scaleY;
        float lz = bbZ * this.scaleZ;
        return new class_243(
                this.x + this.axisX.x * lx + this.axisY.x * ly + this.axisZ.x * lz,
                this.y + this.axisX.y * lx + this.axisY.y * ly + this.axisZ.y * lz,
                this.z + this.axisX.z * lx + this.axisY.z * ly + this.axisZ.z * lz
        );
    }

    /** The world direction of a socket-local direction, normalised. */
    public class_243 direction(float bbX, float bbY, float bbZ) {
        float lx = -bbX;
        float dx = this.axisX.x * lx + this.axisY.x * bbY + this.axisZ.x * bbZ;
        float dy = this.axisX.y * lx + this.axisY.y * bbY + this.axisZ.y * bbZ;
        float dz = this.axisX.z * lx + this.axisY.z * bbY + this.axisZ.z * bbZ;
        return new class_243(dx, dy, dz).method_1029();
    }

    /** The socket's forward direction, along local -Z. */
    public class_243 forward() {
        return direction(0.0f, 0.0f, -1.0f);
    }

    /** The socket's up direction, along local +Y. */
    public class_243 up() {
        return direction(0.0f, 1.0f, 0.0f);
    }

    public Quaternionf rotation(Quaternionf dest) {
        return dest.setFromNormalized(new Matrix3f(
                this.axisX.x, this.axisX.y, this.axisX.z,
                this.axisY.x, this.axisY.y, this.axisY.z,
                this.axisZ.x, this.axisZ.y, this.axisZ.z));
    }
}
