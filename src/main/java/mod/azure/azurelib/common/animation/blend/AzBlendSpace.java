package mod.azure.azurelib.common.animation.blend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorUpdateHook;
import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.controller.AzAnimationControllerBuilder;
import mod.azure.azurelib.common.animation.controller.AzAnimationControllerContainer;
import mod.azure.azurelib.common.animation.controller.AzWeightFade;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequence;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequenceBuilder;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;

/**
 * Base class for blend spaces - a set of looping sample controllers whose
 * weights are resolved from a continuous input every frame. Each sample
 * controller keeps its own timer, state and events; the blend space only sets
 * their weights and, optionally, phase-locks their playheads
 *
 * <p>
 * Inputs are read once per frame in {@link #beforeControllers}, before the
 * controllers update, so the weights are consistent for the whole frame
 *
 * @param <T> The animatable type
 */
public abstract class AzBlendSpace<T> implements AzAnimatorUpdateHook<T> {
    private final AzAnimator<?, T> animator;
    private final String name;
    private final List<Sample<T>> samples;
    private final boolean syncPhase;
    private final double smoothingTicks;
    private final double[] weights;
    private final double[] controllerWeights;
    private final AzWeightFade fade = new AzWeightFade();
    private double overallWeight = 1.0;

    private double phase;
    private double lastAnimTime = Double.NaN;
    private boolean added;

    protected AzBlendSpace(AzAnimator<?, T> animator, String name, Settings<T> settings, List<String> animations) {
        this.animator = Objects.requireNonNull(animator, "animator");
        this.name = Objects.requireNonNull(name, "name");
        this.syncPhase = settings.syncPhase;
        this.smoothingTicks = settings.smoothingTicks;

        if (animations.isEmpty()) {
            throw new IllegalArgumentException("Blend space '" + name + "' has no samples");
        }

        var usedNames = new HashSet<String>();
        var samples = new ArrayList<Sample<T>>(animations.size());

        for (int i = 0; i < animations.size(); i++) {
            var animationName = animations.get(i);
            // Sample controllers are named "<blend space>/<animation>"; when two samples
            // use the same animation, the repeat gets its sample index as a "#<index>"
            // suffix so the names stay distinct
            var controllerName = this.name + '/' + animationName;

            if (!usedNames.add(controllerName)) {
                controllerName += "#" + i;
                usedNames.add(controllerName);
            }

            var builder = settings.controller.apply(AzAnimationController.builder(animator, controllerName));
            var sequence = new AzAnimationSequenceBuilder().queue(animationName, properties -> properties.withPlayBehavior(AzPlayBehaviors.LOOP)).build();

            samples.add(new Sample<>(animationName, builder.build(), sequence));
        }

        this.samples = List.copyOf(samples);
        this.weights = new double[this.samples.size()];
        this.controllerWeights = new double[this.samples.size()];
    }

    /**
     * Registers the sample controllers with a container and this blend space's update
     * hook with its animator. A blend space may only be added once
     */
    public void addTo(AzAnimationControllerContainer<T> container) {
        if (this.added) {
            throw new IllegalStateException("Blend space '" + this.name + "' was already added");
        }

        this.added = true;

        for (var sample : this.samples) {
            container.add(sample.controller);
        }

        this.animator.addUpdateHook(this);
    }

    /**
     * The base name of this blend space
     */
    public String name() {
        return this.name;
    }

    /**
     * The sample controllers in this blend space
     */
    public List<AzAnimationController<T>> controllers() {
        return this.samples.stream().map(Sample::controller).toList();
    }

    /**
     * The currently resolved per-sample weights (index-parallel to
     * {@link #controllers()}), before the overall weight and layering are applied
     */
    public double[] weights() {
        return this.weights;
    }

    /**
     * The current normalized cycle position when {@code syncPhase} is enabled
     */
    public double phase() {
        return this.phase;
    }

    /**
     * Sets the overall blend space weight (clamped to 0-1). The sample weights are
     * scaled by this value before they are applied to the sample controllers
     *
     * <p>
     * Cancels any fade in progress
     */
    public void setWeight(double weight) {
        this.fade.cancel();
        this.overallWeight = clamp01(weight);
    }

    /**
     * Fades the overall weight to a target over a number of ticks. A non-positive
     * length applies the target immediately
     */
    public void fadeWeight(double target, double lengthTicks) {
        if (lengthTicks <= 0) {
            setWeight(target);

            return;
        }

        this.fade.start(this.overallWeight, clamp01(target), lengthTicks);
    }

    /**
     * The current overall blend space weight (clamped to 0-1)
     */
    public double weight() {
        return this.overallWeight;
    }

    /**
     * Computes the raw per-sample weights for the current input, writing them into
     * {@code dest} (index-parallel to the sample controllers). Subclasses run their
     * own input selection and weight resolution here
     *
     * @param smoothing The exponential smoothing factor for this frame (1 means no
     *                  smoothing) a subclass may apply to its inputs
     */
    protected abstract void computeWeights(T animatable, float partialTick, double smoothing, double[] dest);

    /**
     * Moves {@code current} towards {@code target} by {@code smoothing}, snapping at
     * the first input
     */
    protected static double approach(double current, double target, double smoothing) {
        return Double.isNaN(current) ? target : current + (target - current) * smoothing;
    }

    @Override
    public void beforeControllers(T animatable, float partialTicks) {
        var now = this.animator.context().timer().getAnimTime();
        var dt = Double.isNaN(this.lastAnimTime) ? 0 : Math.max(0, now - this.lastAnimTime);

        this.lastAnimTime = now;

        if (this.fade.isActive()) {
            this.overallWeight = this.fade.update(now);
        }

        // Exponential smoothing scaled by the time elapsed this frame, so it does not
        // depend on the frame rate
        var smoothing = this.smoothingTicks <= 0 ? 1 : 1 - Math.exp(-dt / this.smoothingTicks);

        computeWeights(animatable, partialTicks, smoothing, this.weights);

        // Turn the sample weights, scaled by the overall weight, into sequentially
        // layered controller weights
        AzBlendWeights.layered(this.weights, this.overallWeight, this.controllerWeights);

        for (int i = 0; i < this.samples.size(); i++) {
            var sample = this.samples.get(i);
            var controller = sample.controller;

            controller.setWeight(this.controllerWeights[i]);

            if (controller.stateMachine().isStopped() || controller.currentSequence() != sample.sequence) {
                controller.run(AzDispatchSide.CLIENT, sample.sequence);
            }
        }

        if (this.syncPhase) {
            syncPhase(dt);
        }
    }

    private void syncPhase(double dt) {
        // Advance one shared normalized phase by the weight-averaged animation speed of
        // the active samples, then phase-lock every sample to it
        double rate = 0;
        for (int i = 0; i < this.samples.size(); i++) {
            var controller = this.samples.get(i).controller;
            var current = controller.currentAnimation();

            if (this.weights[i] <= 0 || current == null || current.animation().length() <= 0) {
                continue;
            }

            rate += this.weights[i] * controller.effectiveProperties().animationSpeed() / current.animation().length();
        }

        this.phase += dt * rate;

        var wrapped = this.phase >= 1;

        if (wrapped) {
            this.phase -= Math.floor(this.phase);
        }

        for (var sample : this.samples) {
            var controller = sample.controller;
            var current = controller.currentAnimation();

            if (current == null || !controller.stateMachine().isPlaying()) {
                continue;
            }

            controller.controllerTimer().seek(this.phase * current.animation().length());

            if (wrapped) {
                controller.keyframeManager().keyframeCallbackHandler().reset();
            }
        }
    }

    private static double clamp01(double value) {
        return Double.isNaN(value) ? 0 : Math.max(0, Math.min(1, value));
    }

    private static final class Sample<T> {
        private final String animation;
        private final AzAnimationController<T> controller;
        private final AzAnimationSequence sequence;

        private Sample(String animation, AzAnimationController<T> controller, AzAnimationSequence sequence) {
            this.animation = animation;
            this.controller = controller;
            this.sequence = sequence;
        }

        public String animation() {
            return this.animation;
        }

        public AzAnimationController<T> controller() {
            return this.controller;
        }

        public AzAnimationSequence sequence() {
            return this.sequence;
        }
    }

    protected static final class Settings<T> {
        boolean syncPhase = true;
        double smoothingTicks;
        UnaryOperator<AzAnimationControllerBuilder<T>> controller = UnaryOperator.identity();
    }

    protected abstract static class Builder<T, B extends Builder<T, B>> {
        protected final AzAnimator<?, T> animator;
        protected final String name;
        protected final Settings<T> settings = new Settings<>();

        protected Builder(AzAnimator<?, T> animator, String name) {
            this.animator = Objects.requireNonNull(animator, "animator");
            this.name = Objects.requireNonNull(name, "name");
        }

        /**
         * Whether sample playheads phase-lock to a single normalized phase (default
         * true), so looping samples stay in step
         */
        public B syncPhase(boolean syncPhase) {
            this.settings.syncPhase = syncPhase;

            return (B) this;
        }

        /**
         * Smooths the blend inputs over roughly this many ticks (exponential, frame-rate
         * independent). 0 (the default) means instant
         */
        public B smoothing(double ticks) {
            this.settings.smoothingTicks = Math.max(0, ticks);

            return (B) this;
        }

        /**
         * Configures the generated sample controllers. Their weight is set by the
         * blend space every frame
         */
        public B controller(UnaryOperator<AzAnimationControllerBuilder<T>> configure) {
            this.settings.controller = Objects.requireNonNull(configure, "configure");

            return (B) this;
        }
    }
}
