package mod.azure.azurelib.common.socket;

import java.util.Objects;
import java.util.function.Function;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_811;
import net.minecraft.class_918;

/**
 * One thing rendered in a socket's frame, such as an item or a block.
 *
 * <p>Every render pass hands the attachment the current
 * {@link AzRendererPipelineContext}, so one attachment instance can serve any number of
 * sockets across any number of entities.
 *
 * @param <T> animatable type the attachment reads from
 */
@FunctionalInterface
public interface AzAttachment<T> {

    /**
     * Renders the attachment into the pose stack the layer has already positioned.
     *
     * @param context pipeline context — pose stack, buffers, and current animatable
     * @param bone    the bone the socket hangs off
     */
    void render(AzRendererPipelineContext<?, T> context, AzBone bone);

    /** Renders an item. */
    static <T> AzAttachment<T> item(Function<T, class_1799> stack, class_811 displayContext) {
        Objects.requireNonNull(stack, "stack");
        Objects.requireNonNull(displayContext, "displayContext");
        return (context, bone) -> {
            T animatable = context.animatable();
            class_1799 itemStack = stack.apply(animatable);
            if (itemStack == null || itemStack.method_7960()) {
                return;
            }
            class_918 itemRenderer = class_310.method_1551().method_1480();
            if (animatable instanceof class_1309 living) {
                itemRenderer.method_23177(
                        living,
                        itemStack,
                        displayContext,
                        false,
                        context.poseStack(),
                        context.multiBufferSource(),
                        living.method_37908(),
                        context.packedLight(),
                        context.packedOverlay(),
                        living.method_5628());
            } else {
                itemRenderer.method_23178(
                        itemStack,
                        displayContext,
                        context.packedLight(),
                        context.packedOverlay(),
                        context.poseStack(),
                        context.multiBufferSource(),
                        class_310.method_1551().field_1687,
                        animatable.hashCode());
            }
        };
    }

    /** Renders a block state at the socket frame, at half size. */
    static <T> AzAttachment<T> block(Function<T, class_2680> state) {
        Objects.requireNonNull(state, "state");
        return (context, bone) -> {
            class_2680 blockState = state.apply(context.animatable());
            if (blockState == null) {
                return;
            }
            class_4587 poseStack = context.poseStack();
            poseStack.method_22903();
            // Blocks render from a corner at the model origin; centre a scaled
            // block on the socket.
            poseStack.method_46416(-0.25f, -0.25f, -0.25f);
            poseStack.method_22905(0.5f, 0.5f, 0.5f);
            class_310.method_1551().method_1541().method_3353(
                    blockState,
                    poseStack,
                    context.multiBufferSource(),
                    context.packedLight(),
                    class_4608.field_21444
            );
            poseStack.method_22909();
        };
    }
}
