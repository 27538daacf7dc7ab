package mod.azure.azurelib.common.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mod.azure.azurelib.common.animation.cache.AzBoneCache;
import mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer;
import mod.azure.azurelib.common.animation.primitive.AzBakedAnimation;
import mod.azure.azurelib.common.model.AzBone;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Animates one model: holds the animations it can play, its controllers, its update hooks and its
 * {@link AzAnimationContext}, and poses the bones of the context's baked model each frame.
 *
 * @param <K> The key type the animator is stored under
 * @param <T> The animatable type
 */
public class AzAnimator<K, T> {
	private final AzAnimationContext<T> context;
	private final AzAnimationControllerContainer<T> controllerContainer = new AzAnimationControllerContainer<>();
	private final Map<String, AzBakedAnimation> animations = new HashMap<>();
	private final List<AzAnimatorUpdateHook<T>> updateHooks = new ArrayList<>();

	public AzAnimator() {
		this(AzAnimatorConfig.defaultConfig());
	}

	public AzAnimator(AzAnimatorConfig config) {
		this.context = new AzAnimationContext<>(new AzBoneCache(), config, new AzAnimationTimer());
	}

	public AzAnimationContext<T> context() {
		return this.context;
	}

	public AzAnimationControllerContainer<T> getAnimationControllerContainer() {
		return this.controllerContainer;
	}

	/** Makes animations playable by their names. */
	public void addAnimations(AzBakedAnimation... animations) {
		for (var animation : animations) {
			this.animations.put(animation.name(), animation);
		}
	}

	public @Nullable AzBakedAnimation getAnimationOrNull(String name) {
		return this.animations.get(name);
	}

	/** Adds a hook that runs every frame before the controllers update. */
	public void addUpdateHook(AzAnimatorUpdateHook<T> hook) {
		this.updateHooks.add(hook);
	}

	/**
	 * Animates one frame: sets the clock to the game time plus {@code partialTicks}, runs the update hooks, puts
	 * the bind pose back on every bone, lets each controller in order layer its pose onto the bones, then runs
	 * the pose layer.
	 */
	public void animate(T animatable, float partialTicks) {
		this.context.animatable = animatable;
		this.context.timer().tick(gameTime(animatable) + partialTicks);

		for (var hook : this.updateHooks) {
			hook.beforeControllers(animatable, partialTicks);
		}

		var model = this.context.boneCache().getBakedModel();

		if (model != null) {
			for (AzBone bone : model.getBonesByName().values()) {
				bone.resetToBind();
			}
		}

		for (var controller : this.controllerContainer.getAll()) {
			controller.update(animatable, model);
		}

		this.context.poseLayer().apply(animatable, partialTicks);
	}

	/** The game time of the animatable's world, or of the client's world for an animatable that is no entity. */
	private static long gameTime(Object animatable) {
		if (animatable instanceof class_1297 entity) {
			return entity.method_37908().method_8510();
		}

		var world = class_310.method_1551().field_1687;
		return world == null ? 0 : world.method_8510();
	}
}
