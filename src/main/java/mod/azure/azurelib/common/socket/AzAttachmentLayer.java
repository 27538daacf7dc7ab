package mod.azure.azurelib.common.socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.model.AzBoneLocator;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;

import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link AzRenderLayer layer} that renders {@link AzAttachment attachments} at their
 * sockets.
 *
 * <p>A socket follows either a bone or a locator. Bone sockets are placed in the bone's
 * pivot frame; locator sockets are placed in the pivot frame of the bone carrying the
 * locator, with the locator's offset and rotation applied on top.
 */
public class AzAttachmentLayer<K, T> implements AzRenderLayer<K, T> {

    private record Entry<T>(AzBoneSocket socket, AzAttachment<T> attachment) {}

    private final Map<String, List<Entry<T>>> byBone = new HashMap<>();
    private final Map<String, List<Entry<T>>> byLocator = new HashMap<>();

    /** Renders {@code attachment} at {@code socket}. A name may carry several attachments. */
    public AzAttachmentLayer<K, T> attach(AzBoneSocket socket, AzAttachment<T> attachment) {
        Objects.requireNonNull(socket, "socket");
        Objects.requireNonNull(attachment, "attachment");
        Entry<T> entry = new Entry<>(socket, attachment);
        if (socket.locator() != null) {
            byLocator.computeIfAbsent(socket.locator(), ignored -> new ArrayList<>()).add(entry);
        } else {
            byBone.computeIfAbsent(socket.bone(), ignored -> new ArrayList<>()).add(entry);
        }
        return this;
    }

    @Override
    public void preRender(AzRendererPipelineContext<K, T> context) {
    }

    @Override
    public void render(AzRendererPipelineContext<K, T> context) {
    }

    @Override
    public void renderForBone(AzRendererPipelineContext<K, T> context, AzBone bone) {
        boolean rendered = false;

        List<Entry<T>> directEntries = byBone.get(bone.getName());
        if (directEntries != null) {
            for (Entry<T> entry : directEntries) {
                renderAt(context, bone, null, entry);
            }
            rendered = true;
        }

        if (!byLocator.isEmpty() && !bone.getLocators().isEmpty()) {
            for (AzBoneLocator locator : bone.getLocators().values()) {
                List<Entry<T>> entries = byLocator.get(locator.name());
                if (entries == null) {
                    continue;
                }
                for (Entry<T> entry : entries) {
                    renderAt(context, bone, locator, entry);
                }
                rendered = true;
            }
        }

        // Attachments draw through their own buffers, so restore the pipeline's
        // vertex consumer for the rest of the model.
        if (rendered) {
            context.setVertexConsumer(context.multiBufferSource().getBuffer(context.renderType()));
        }
    }

    private void renderAt(AzRendererPipelineContext<K, T> context, AzBone bone,
                          @Nullable AzBoneLocator locator, Entry<T> entry) {
        class_4587 poseStack = context.poseStack();
        AzBoneSocket socket = entry.socket();

        poseStack.method_22903();
        try {
            // Descend to the bone's pivot; socket and locator offsets are measured from it.
            poseStack.method_46416(bone.getPivotX() / 16.0f, bone.getPivotY() / 16.0f, bone.getPivotZ() / 16.0f);

            if (locator != null) {
                place(poseStack, locator.offsetX() + socket.offsetX(),
                        locator.offsetY() + socket.offsetY(),
                        locator.offsetZ() + socket.offsetZ());
                rotate(poseStack, locator.rotationX(), locator.rotationY(), locator.rotationZ());
            } else {
                place(poseStack, socket.offsetX(), socket.offsetY(), socket.offsetZ());
            }
            rotate(poseStack, socket.rotationX(), socket.rotationY(), socket.rotationZ());

            entry.attachment().render(context, bone);
        } finally {
            poseStack.method_22909();
        }
    }

    private static void place(class_4587 poseStack, float x, float y, float z) {
        if (x != 0 || y != 0 || z != 0) {
            poseStack.method_46416(-x / 16.0f, y / 16.0f, z / 16.0f);
        }
    }

    private static void rotate(class_4587 poseStack, float rx, float ry, float rz) {
        if (rz != 0) {
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(rz));
        }
        if (ry != 0) {
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(-ry));
        }
        if (rx != 0) {
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(-rx));
        }
    }
}
