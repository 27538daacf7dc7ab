package mod.azure.azurelib.common.animation;

import org.jetbrains.annotations.Nullable;

/**
 * Duck interface on animatables (entities), holding their animator.
 */
public interface AzAnimatorAccessor {

	/** The animator, or {@code null} if none has been installed. */
	@Nullable
	AzAnimator<?, ?> azurelib$getAnimator();

	/** Installs the animator, replacing any previous one. */
	void azurelib$setAnimator(@Nullable AzAnimator<?, ?> animator);

	/** The animatable's animator, or {@code null} when it has none or cannot carry one. */
	@SuppressWarnings("unchecked")
	static <K, T> @Nullable AzAnimator<K, T> getOrNull(T animatable) {
		return animatable instanceof AzAnimatorAccessor accessor ? (AzAnimator<K, T>) accessor.azurelib$getAnimator() : null;
	}
}
