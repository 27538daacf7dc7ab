package mod.azure.azurelib.common.socket;

import mod.azure.azurelib.common.hitbox.AzHitboxes;
import mod.azure.azurelib.common.hitbox.AzOrientedBox;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Resolves {@link AzBoneSocket} to world space.
 *
 * <p>The result is an {@link AzSocketTransform}: a position, the axes in world space and
 * the world-to-local scale.
 *
 * <p>On a client the socket is resolved against the posed model. If that fails, or on the
 * server, it is resolved through the socket's server hitbox. When neither works
 * {@link #resolve} fails and {@link #position} is {@code null}.
 */
public final class AzBoneSockets {

    /** Degrees → radians. */
    private static final float DEG_TO_RAD = 0.017453292F;

    private AzBoneSockets() {
    }

    /**
     * Resolves {@code socket} to world space: position, rotation and the world-to-local
     * scale, written into {@code dest}.
     *
     * @return whether the socket could be resolved
     */
    public static boolean resolve(class_1297 entity, AzBoneSocket socket, float partialTick, AzSocketTransform dest) {
        if (entity.method_37908().field_9236 && AzBoneSocketsClient.resolve(entity, socket, partialTick, dest)) {
            return true;
        }
        return resolveThroughHitbox(entity, socket, dest);
    }

    /**
     * The socket's world position, or {@code null} when the socket cannot be resolved.
     */
    @Nullable
    public static class_243 position(class_1297 entity, AzBoneSocket socket, float partialTick) {
        AzSocketTransform transform = new AzSocketTransform();
        return resolve(entity, socket, partialTick, transform) ? transform.position() : null;
    }

    /** Resolves the socket from the world box of its {@link AzBoneSocket#serverHitbox()}. */
    private static boolean resolveThroughHitbox(class_1297 entity, AzBoneSocket socket, AzSocketTransform dest) {
        if (socket.serverHitbox() == null) {
            return false;
        }
        AzOrientedBox box = AzHitboxes.getWorldBox(entity, socket.serverHitbox());
        if (box == null) {
            return false;
        }
        // The socket rotation is applied on top of the box's orientation.
        Matrix3f basis = new Matrix3f(
                (float) box.axisX().field_1352, (float) box.axisX().field_1351, (float) box.axisX().field_1350,
                (float) box.axisY().field_1352, (float) box.axisY().field_1351, (float) box.axisY().field_1350,
                (float) box.axisZ().field_1352, (float) box.axisZ().field_1351, (float) box.axisZ().field_1350
        );
        basis.mul(socketRotation(socket.rotationX(), socket.rotationY(), socket.rotationZ(), new Matrix3f()));
        setFromBasis(dest, box.centerX(), box.centerY(), box.centerZ(), basis);
        return true;
    }

    /**
     * The socket's own rotation from degrees, as a Z-Y-X rotation with the X and Y
     * components negated.
     */
    static Matrix3f socketRotation(float rotationX, float rotationY, float rotationZ, Matrix3f dest) {
        return dest.rotationZYX(rotationZ * DEG_TO_RAD, -rotationY * DEG_TO_RAD, -rotationX * DEG_TO_RAD);
    }

    /** Records {@code (x, y, z)} and the axes read off {@code basis}' columns. */
    static void setFromBasis(AzSocketTransform dest, double x, double y, double z, Matrix3f basis) {
        Vector3f ax = basis.getColumn(0, new Vector3f());
        Vector3f ay = basis.getColumn(1, new Vector3f());
        Vector3f az = basis.getColumn(2, new Vector3f());
        dest.set(x, y, z, ax, ay, az);
    }
}
