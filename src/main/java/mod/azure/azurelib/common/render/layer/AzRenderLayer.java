package mod.azure.azurelib.common.render.layer;

import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;

/**
 * Extra drawing a renderer runs with its model: once before the bones, once per bone with the pose stack at
 * that bone, and once after the bones.
 *
 * @param <K> the key type of the renderer's animator
 * @param <T> the animatable type
 */
public interface AzRenderLayer<K, T> {

	/// Runs before any bone is drawn.
	void preRender(AzRendererPipelineContext<K, T> context);

	/// Runs after every bone has been drawn.
	void render(AzRendererPipelineContext<K, T> context);

	/// Runs after {@code bone}'s cubes are drawn, with the pose stack holding the bone's full matrix.
	void renderForBone(AzRendererPipelineContext<K, T> context, AzBone bone);
}
