package mod.azure.azurelib.common.animation.controller;

import mod.azure.azurelib.common.animation.primitive.AzBakedAnimation;
import mod.azure.azurelib.common.animation.primitive.AzEventKeyframe;

import org.jetbrains.annotations.Nullable;

/**
 * Fires a controller's event keyframes once per pass of its animation; {@link #reset()} ends the pass.
 *
 * @param <T> The animatable type
 */
public final class AzKeyframeCallbackHandler<T> {
	private final @Nullable Handler<T> handler;
	private int fired;
	private boolean passEnded;

	AzKeyframeCallbackHandler(@Nullable Handler<T> handler) {
		this.handler = handler;
	}

	/**
	 * Ends this pass: at the next fire, the events left in it fire first, then every event may fire again.
	 */
	public void reset() {
		this.passEnded = true;
	}

	/** Lets every event keyframe fire again at once, dropping what is left of the pass. */
	void clear() {
		this.fired = 0;
		this.passEnded = false;
	}

	/**
	 * Fires, in playing order, the events not fired yet whose place in the pass is at or before {@code position},
	 * after the rest of a pass that {@link #reset()} ended.
	 */
	void fire(T animatable, AzBakedAnimation animation, double position, double length, boolean reversing) {
		if (this.passEnded) {
			this.passEnded = false;
			fire(animatable, animation, length, length, reversing);
			this.fired = 0;
		}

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
