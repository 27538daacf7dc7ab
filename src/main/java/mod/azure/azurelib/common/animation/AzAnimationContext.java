package mod.azure.azurelib.common.animation;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import mod.azure.azurelib.common.animation.cache.AzBoneCache;
import mod.azure.azurelib.common.animation.pose.AzPoseLayer;
import mod.azure.azurelib.core.molang.MolangScope;

/**
 * The aggregate context object for an {@link AzAnimator}.<br>
 * Contains all the context information for the animator at any given time,<br>
 * and holds any other relevant cross-controller objects.
 * @param <O> The animatable type for this context
 */
public class AzAnimationContext<O> {
	/**
	 * The animatable object for this context
	 */
	O animatable;
	private final AzBoneCache boneCache;
	private final AzAnimatorConfig config;
	private final AzAnimationTimer timer;
	private final MolangScope molangScope = new MolangScope();
	private final List<AzAnimator<?, ?>> linkedAnimators = new ArrayList<>(0);
	private final Map<Object, Object> attachments = new IdentityHashMap<>(0);
	private final AzPoseLayer<O> poseLayer;

	public AzAnimationContext(AzBoneCache boneCache, AzAnimatorConfig config, AzAnimationTimer timer) {
		this.boneCache = boneCache;
		this.config = config;
		this.timer = timer;
		this.poseLayer = new AzPoseLayer<>(this);
	}

	/**
	 * Get the animatable object for this context
	 */
	public O animatable() {
		return this.animatable;
	}

	/**
	 * Get the {@link AzBoneCache} for this context
	 */
	public AzBoneCache boneCache() {
		return this.boneCache;
	}

	/**
	 * Get the animator config applied to this animator
	 */
	public AzAnimatorConfig config() {
		return this.config;
	}

	/**
	 * Get the {@link AzAnimationTimer} of this context
	 */
	public AzAnimationTimer timer() {
		return this.timer;
	}

	/**
	 * Get the {@link MolangScope} of this context
	 */
	public MolangScope molangScope() {
		return this.molangScope;
	}

	/**
	 * Get a collection of all child animators of this context
	 */
	public List<AzAnimator<?, ?>> linkedAnimators() {
		return this.linkedAnimators;
	}

	/**
	 * Get the {@code AzPoseLayer} of the animator for manual transform overrides
	 */
	public AzPoseLayer<O> poseLayer() {
		return this.poseLayer;
	}

	/**
	 * Get the attachment map for the animator
	 */
	public Map<Object, Object> attachments() {
		return this.attachments;
	}
}
