package mod.azure.azurelib.common.animation.controller;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequence;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;
import mod.azure.azurelib.common.model.AzBakedModel;

import org.jetbrains.annotations.Nullable;

/**
 * Plays one sequence of animations at a time and layers its pose onto the bones by its weight.
 *
 * <p>Each animation plays at its effective speed; under {@link AzPlayBehaviors#LOOP} it starts over at its
 * end, otherwise the sequence goes on to its next animation, and after the last one repeats or stops as its
 * {@code AzSequenceTiming} says. Event keyframes fire once per pass.</p>
 *
 * @param <T> The animatable type
 */
public final class AzAnimationController<T> {
	private final AzAnimator<?, T> animator;
	private final String name;
	private final AzAnimationProperties properties;
	private final StateMachine stateMachine = new StateMachine();
	private final AzAnimationControllerTimer controllerTimer;
	private final AzKeyframeManager<T> keyframeManager;
	private final AzWeightFade transition = new AzWeightFade();
	private double weight = 1;

	private @Nullable AzAnimationSequence sequence;
	private @Nullable AzQueuedAnimation current;
	private @Nullable AzQueuedAnimation previous;
	private double time;
	private double previousTime;
	private int entryIndex;
	private int pass;

	AzAnimationController(AzAnimationControllerBuilder<T> builder) {
		this.animator = builder.animator;
		this.name = builder.name;
		this.properties = builder.properties;
		this.controllerTimer = new AzAnimationControllerTimer(this.animator.context().timer());
		this.keyframeManager = new AzKeyframeManager<>(new AzKeyframeCallbackHandler<>(builder.keyframeHandler));
	}

	public static <T> AzAnimationControllerBuilder<T> builder(AzAnimator<?, T> animator, String name) {
		return new AzAnimationControllerBuilder<>(animator, name);
	}

	public String name() {
		return this.name;
	}

	/** How far this controller's pose moves the bones from their value so far, 0-1. */
	public void setWeight(double weight) {
		this.weight = weight;
	}

	public StateMachine stateMachine() {
		return this.stateMachine;
	}

	public @Nullable AzAnimationSequence currentSequence() {
		return this.sequence;
	}

	public @Nullable AzQueuedAnimation currentAnimation() {
		return this.current;
	}

	/** The properties of the animation playing, or the controller's own when none plays. */
	public AzAnimationProperties effectiveProperties() {
		return this.current == null ? this.properties : this.current.properties();
	}

	public AzAnimationControllerTimer controllerTimer() {
		return this.controllerTimer;
	}

	public AzKeyframeManager<T> keyframeManager() {
		return this.keyframeManager;
	}

	/**
	 * Starts playing a sequence from its first animation, replacing whatever played before. During the
	 * sequence's transition, the new pose fades in over the one that was playing, held where it was. A sequence
	 * dispatched from the {@link AzDispatchSide#CLIENT client} plays here alone.
	 */
	public void run(AzDispatchSide side, AzAnimationSequence sequence) {
		this.previous = this.current;
		this.previousTime = this.time;
		this.sequence = sequence;
		this.current = null;
		this.pass = 0;

		var transitionLength = sequence.timing().transitionLength();

		if (transitionLength > 0) {
			this.transition.start(0, 1, transitionLength);
		} else {
			this.transition.cancel();
		}

		play(0);
	}

	private void play(int index) {
		var sequence = this.sequence;
		var entries = sequence.entries();

		for (; index < entries.size(); index++) {
			var entry = entries.get(index);
			var animation = this.animator.getAnimationOrNull(entry.animationName());

			if (animation == null) {
				AzureLib.LOGGER.warn("Controller '{}' skips unknown animation '{}'", this.name, entry.animationName());
				continue;
			}

			var timing = sequence.timing();
			var properties = entry.properties().apply(this.properties);

			this.current = new AzQueuedAnimation(animation, properties.withAnimationSpeed(properties.animationSpeed() * timing.animationSpeed()));
			this.entryIndex = index;
			this.controllerTimer.start(index == 0 && this.pass == 0 ? timing.startTickOffset() : 0);
			this.keyframeManager.keyframeCallbackHandler().clear();
			this.stateMachine.playing = true;
			return;
		}

		// A pass that found no animation at all is not repeated
		if (this.current != null && ++this.pass < sequence.timing().repeatXTimes()) {
			this.current = null;
			play(0);
			return;
		}

		this.current = null;
		this.stateMachine.playing = false;
	}

	/**
	 * Advances the playhead, fires the events it passed and, when a model is given, layers the pose onto its
	 * bones. The animator calls this once per frame for each controller in order.
	 */
	public void update(T animatable, @Nullable AzBakedModel model) {
		if (!this.stateMachine.playing) {
			return;
		}

		var timing = this.sequence.timing();
		var reversing = timing.isReversing();
		var handler = this.keyframeManager.keyframeCallbackHandler();

		this.controllerTimer.advance(this.current.properties().animationSpeed());

		var position = this.controllerTimer.position();
		var length = length();

		if (timing.freezeTickOffset() > 0) {
			position = Math.min(position, timing.freezeTickOffset());
		}

		if (position >= length) {
			if (this.current.properties().playBehavior() == AzPlayBehaviors.LOOP) {
				position = length > 0 ? position % length : 0;
				this.controllerTimer.seek(position);
				// The fire below ends the pass before the events fire again
				handler.reset();
			} else {
				handler.fire(animatable, this.current.animation(), length, length, reversing);
				play(this.entryIndex + 1);

				if (!this.stateMachine.playing) {
					return;
				}

				// The next animation starts at this frame
				position = this.controllerTimer.position();
				this.controllerTimer.seek(position);
				length = length();
			}
		}

		handler.fire(animatable, this.current.animation(), position, length, reversing);

		this.time = reversing ? length - position : position;
		var fade = 1.0;

		if (this.transition.isActive()) {
			fade = this.transition.update(this.animator.context().timer().getAnimTime());

			if (model != null && this.previous != null) {
				this.keyframeManager.apply(model, this.previous.animation(), this.previousTime, (float) this.weight);
			}
		}

		if (model != null && this.weight * fade > 0) {
			this.keyframeManager.apply(model, this.current.animation(), this.time, (float) (this.weight * fade));
		}
	}

	/** The pass length: the sequence timing's length for the animation when it gives one, else the animation's. */
	private double length() {
		var animation = this.current.animation();
		var length = this.sequence.timing().length(animation.name());

		return Double.isNaN(length) ? animation.length() : length;
	}

	/**
	 * Whether the controller is playing or stopped.
	 */
	public static final class StateMachine {
		private boolean playing;

		public boolean isPlaying() {
			return this.playing;
		}

		public boolean isStopped() {
			return !this.playing;
		}
	}
}
