package mod.azure.azurelib.common.render;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/**
 * What one render pass of one animatable draws with: the animatable, the pose stack, the buffer source, the
 * model's render type and the vertex consumer its cubes go to, and the packed light and overlay.
 *
 * @param <K> the key type of the renderer's animator
 * @param <T> the animatable type
 */
public class AzRendererPipelineContext<K, T> {
	private final T animatable;
	private final class_4587 poseStack;
	private final class_4597 multiBufferSource;
	private final class_1921 renderType;
	private final int packedLight;
	private final int packedOverlay;
	private class_4588 vertexConsumer;

	/// Starts a pass whose vertex consumer is the buffer source's buffer for {@code renderType}.
	public AzRendererPipelineContext(T animatable, class_4587 poseStack, class_4597 multiBufferSource, class_1921 renderType, int packedLight, int packedOverlay) {
		this.animatable = animatable;
		this.poseStack = poseStack;
		this.multiBufferSource = multiBufferSource;
		this.renderType = renderType;
		this.packedLight = packedLight;
		this.packedOverlay = packedOverlay;
		this.vertexConsumer = multiBufferSource.getBuffer(renderType);
	}

	public T animatable() {
		return this.animatable;
	}

	public class_4587 poseStack() {
		return this.poseStack;
	}

	public class_4597 multiBufferSource() {
		return this.multiBufferSource;
	}

	public class_1921 renderType() {
		return this.renderType;
	}

	/// The consumer the model's cubes are drawn into.
	public class_4588 vertexConsumer() {
		return this.vertexConsumer;
	}

	public void setVertexConsumer(class_4588 vertexConsumer) {
		this.vertexConsumer = vertexConsumer;
	}

	public int packedLight() {
		return this.packedLight;
	}

	public int packedOverlay() {
		return this.packedOverlay;
	}
}
