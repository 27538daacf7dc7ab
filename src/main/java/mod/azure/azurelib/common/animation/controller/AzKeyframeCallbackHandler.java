package mod.azure.azurelib.common.animation.controller;

import mod.azure.azurelib.common.animation.primitive.AzBakedAnimation;
import mod.azure.azurelib.common.animation.primitive.AzEventKeyframe;

import org.jetbrains.annotations.Nullable;

/**
 * Fires a controller's event keyframes once per pass of its animation; {@link #reset()} starts a new pass.
 *
 * @param <T> The animatable type
 */
public final class AzKeyframeCallbackHandler<T> {
	private final @Nullable Handler<T> handler;
	private int fired;

	AzKeyframeCallbackHandler(@Nullable Handler<T> handler) {
		this.handler = handler;
	}

	/** Lets every event keyframe fire again. */
	public void reset() {
		this.fired = 0;
	}

	/**
	 * Fires, in playing order, the events not fired yet whose place in the pass is at or before {@code position}.
	 */
	void fire(T animatable, AzBakedAnimation animation, double position, double length, boolean reversing) {
		var events = animation.events();
		int count = events.size();

		while (this.fired < count) {
			var event = events.get(reversing ? count - 1 - this.fired : this.fired);

			if ((reversing ? length - event.time() : event.time()) > position) {
				return;
			}

			this.fired++;

			if (this.handler != null) {
				this.handler.handle(animatable, event);
			}
		}
	}

	/**
	 * Receives a controller's event keyframes.
	 */
	@FunctionalInterface
	public interface Handler<T> {
		void handle(T animatable, AzEventKeyframe keyframe);
	}
}
