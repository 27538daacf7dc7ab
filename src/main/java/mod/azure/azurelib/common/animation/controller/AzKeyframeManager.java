package mod.azure.azurelib.common.animation.controller;

import mod.azure.azurelib.common.animation.pose.AzTransformMath;
import mod.azure.azurelib.common.animation.primitive.AzBakedAnimation;
import mod.azure.azurelib.common.animation.primitive.AzKeyframe;
import mod.azure.azurelib.common.model.AzBakedModel;

import org.joml.Vector3f;

/**
 * Samples a controller's animation into the model's bones, and holds its event keyframe handler.
 *
 * @param <T> The animatable type
 */
public final class AzKeyframeManager<T> {
	private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
	private final AzKeyframeCallbackHandler<T> keyframeCallbackHandler;
	private final Vector3f sample = new Vector3f();

	AzKeyframeManager(AzKeyframeCallbackHandler<T> keyframeCallbackHandler) {
		this.keyframeCallbackHandler = keyframeCallbackHandler;
	}

	public AzKeyframeCallbackHandler<T> keyframeCallbackHandler() {
		return this.keyframeCallbackHandler;
	}

	/**
	 * Moves every bone the animation keys from its value so far toward the animation's pose at {@code time}, by
	 * {@code weight}. The pose is the bind pose plus the keyframes: rotations added (X and Y mirrored), positions
	 * added, scales multiplied.
	 */
	void apply(AzBakedModel model, AzBakedAnimation animation, double time, float weight) {
		var s = this.sample;

		animation.boneAnimations().forEach((name, channels) -> {
			var bone = model.getBoneOrNull(name);

			if (bone == null) {
				return;
			}

			var bind = bone.getInitialAzSnapshot();

			if (AzKeyframe.sample(channels.rotation(), time, s)) {
				bone.updateRotation(
					AzTransformMath.blend(bone.getRotX(), bind.getRotX() - s.x * DEG_TO_RAD, weight),
					AzTransformMath.blend(bone.getRotY(), bind.getRotY() - s.y * DEG_TO_RAD, weight),
					AzTransformMath.blend(bone.getRotZ(), bind.getRotZ() + s.z * DEG_TO_RAD, weight));
			}

			if (AzKeyframe.sample(channels.position(), time, s)) {
				bone.updatePosition(
					AzTransformMath.blend(bone.getPosX(), bind.getOffsetX() + s.x, weight),
					AzTransformMath.blend(bone.getPosY(), bind.getOffsetY() + s.y, weight),
					AzTransformMath.blend(bone.getPosZ(), bind.getOffsetZ() + s.z, weight));
			}

			if (AzKeyframe.sample(channels.scale(), time, s)) {
				bone.updateScale(
					AzTransformMath.blend(bone.getScaleX(), bind.getScaleX() * s.x, weight),
					AzTransformMath.blend(bone.getScaleY(), bind.getScaleY() * s.y, weight),
					AzTransformMath.blend(bone.getScaleZ(), bind.getScaleZ() * s.z, weight));
			}
		});
	}
}
