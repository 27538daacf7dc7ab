package mod.azure.azurelib.common.animation.controller;

import java.util.Objects;

import mod.azure.azurelib.common.animation.AzAnimator;

/**
 * Builds an {@link AzAnimationController}.
 *
 * @param <T> The animatable type
 */
public final class AzAnimationControllerBuilder<T> {
	final AzAnimator<?, T> animator;
	final String name;
	AzAnimationProperties properties = AzAnimationProperties.DEFAULT;
	AzKeyframeCallbackHandler.Handler<T> keyframeHandler;

	AzAnimationControllerBuilder(AzAnimator<?, T> animator, String name) {
		this.animator = Objects.requireNonNull(animator, "animator");
		this.name = Objects.requireNonNull(name, "name");
	}

	/** Receives the event keyframes of the animations this controller plays. */
	public AzAnimationControllerBuilder<T> setKeyframeHandler(AzKeyframeCallbackHandler.Handler<T> handler) {
		this.keyframeHandler = handler;
		return this;
	}

	public AzAnimationController<T> build() {
		return new AzAnimationController<>(this);
	}
}
