package mod.azure.azurelib.common.socket;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.model.AzBoneLocator;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The client half of {@link AzBoneSockets}: resolves a socket against the animated
 * model's bone matrices.
 */
final class AzBoneSocketsClient {

    // Shared scratch space; not thread-safe. The values are copied into the caller's
    // transform before returning.
    private static final Matrix3f BASIS = new Matrix3f();
    private static final Matrix3f ROTATION = new Matrix3f();
    private static final Vector3f POINT = new Vector3f();

    private AzBoneSocketsClient() {
    }

    /**
     * Resolves the socket through the bone matrices of the entity's {@link AzBakedModel}.
     *
     * @return {@code false} when there is no animator, the bone or locator is missing, or
     *         the bone's matrices are not tracked yet
     */
    static boolean resolve(class_1297 entity, AzBoneSocket socket, float partialTick, AzSocketTransform dest) {
        AzAnimator<Object, class_1297> animator = AzAnimatorAccessor.getOrNull(entity);
        if (animator == null || animator.context() == null) {
            return false;
        }
        AzBakedModel model = animator.context().boneCache().getBakedModel();

        AzBoneLocator locator = null;
        AzBone bone;
        if (socket.locator() != null) {
            bone = findLocatorBone(model, socket.locator());
            if (bone == null) {
                return false;
            }
            locator = bone.getLocators().get(socket.locator());
        } else {
            bone = model.getBoneOrNull(socket.bone());
            if (bone == null) {
                return false;
            }
        }
        if (!bone.isTrackingMatrices()) {
            // Start tracking; the matrices are available once the bone renders again.
            bone.setTrackingMatrices(true);
            return false;
        }

        float ox = socket.offsetX() + (locator == null ? 0.0f : locator.offsetX());
        float oy = socket.offsetY() + (locator == null ? 0.0f : locator.offsetY());
        float oz = socket.offsetZ() + (locator == null ? 0.0f : locator.offsetZ());

        // Transform the combined offset through the bone's matrix.
        Matrix4f matrix = bone.getLocalSpaceMatrix();
        matrix.transformPosition(-ox / 16.0f, oy / 16.0f, oz / 16.0f, POINT);
        // Orientation: the bone's matrix, then the locator's rotation, then the socket's.
        matrix.get3x3(BASIS);
        if (locator != null) {
            BASIS.mul(AzBoneSockets.socketRotation(locator.rotationX(), locator.rotationY(), locator.rotationZ(), ROTATION));
        }
        BASIS.mul(AzBoneSockets.socketRotation(socket.rotationX(), socket.rotationY(), socket.rotationZ(), ROTATION));

        // Anchor on the interpolated entity position.
        class_243 origin = entity.method_30950(partialTick);
        AzBoneSockets.setFromBasis(dest,
                origin.field_1352 + POINT.x,
                origin.field_1351 + POINT.y,
                origin.field_1350 + POINT.z,
                BASIS);
        return true;
    }

    /**
     * The first bone carrying the locator, or {@code null} if none does.
     */
    @Nullable
    static AzBone findLocatorBone(AzBakedModel model, String locator) {
        for (AzBone bone : model.getBonesByName().values()) {
            if (bone.getLocators().containsKey(locator)) {
                return bone;
            }
        }
        return null;
    }
}
