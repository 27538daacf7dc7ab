package mod.azure.azurelib.common.animation.dispatch.command.sequence;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.ToDoubleFunction;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable timing and repetition modifier for a playback sequence.
 *
 * <p>Timing lengths can be supplied explicitly via {@link Builder#length(String, double)} or resolved dynamically via
 * a {@link ToDoubleFunction}.</p>
 */
public final class AzSequenceTiming {

    /** Default timing: normal speed, a single repeat and no offsets. */
    public static final AzSequenceTiming DEFAULT = builder().build();

    private final double animationSpeed;
    private final double transitionLength;
    private final double startTickOffset;
    private final double freezeTickOffset;
    private final double repeatXTimes;
    private final boolean reversing;
    private final Map<String, Double> lengths;
    @Nullable private final ToDoubleFunction<String> lengthResolver;

    private AzSequenceTiming(Builder b) {
        this.animationSpeed = b.animationSpeed;
        this.transitionLength = b.transitionLength;
        this.startTickOffset = b.startTickOffset;
        this.freezeTickOffset = b.freezeTickOffset;
        this.repeatXTimes = b.repeatXTimes;
        this.reversing = b.reversing;
        this.lengths = Map.copyOf(b.lengths);
        this.lengthResolver = b.lengthResolver;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Return a mutable builder seeded with this instance. */
    public Builder toBuilder() {
        Builder b = new Builder();
        b.animationSpeed = this.animationSpeed;
        b.transitionLength = this.transitionLength;
        b.startTickOffset = this.startTickOffset;
        b.freezeTickOffset = this.freezeTickOffset;
        b.repeatXTimes = this.repeatXTimes;
        b.reversing = this.reversing;
        b.lengths.putAll(this.lengths);
        b.lengthResolver = this.lengthResolver;
        return b;
    }

    /**
     * Resolve an animation length in ticks.
     *
     * <p>Returns {@link Double#NaN} if no explicit length is registered and the resolver is absent
     * or yields a negative value.</p>
     */
    public double length(String animationName) {
        final Double direct = lengths.get(animationName);
        if (direct != null) return direct;
        if (lengthResolver != null) {
            final double v = lengthResolver.applyAsDouble(animationName);
            return v >= 0 ? v : Double.NaN;
        }
        return Double.NaN;
    }

    public double animationSpeed() {
        return animationSpeed;
    }

    public double transitionLength() {
        return transitionLength;
    }

    public double startTickOffset() {
        return startTickOffset;
    }

    public double freezeTickOffset() {
        return freezeTickOffset;
    }

    public double repeatXTimes() {
        return repeatXTimes;
    }

    public boolean isReversing() {
        return reversing;
    }

    /**
     * Mutable builder for {@link AzSequenceTiming}.
     */
    public static final class Builder {
        private double animationSpeed = 1.0;
        private double transitionLength = 0.0;
        private double startTickOffset = 0.0;
        private double freezeTickOffset = 0.0;
        private double repeatXTimes = 1.0;
        private boolean reversing = false;
        private final Map<String, Double> lengths = new HashMap<>();
        @Nullable private ToDoubleFunction<String> lengthResolver;

        private Builder() {}

        /** Playback speed multiplier (e.g. {@code 2.0} = 2× faster). */
        public Builder animationSpeed(double animationSpeed) {
            this.animationSpeed = animationSpeed;
            return this;
        }

        /** Transition duration in ticks; negative values are clamped to zero. */
        public Builder transitionLength(double transitionLength) {
            this.transitionLength = Math.max(0.0, transitionLength);
            return this;
        }

        /** Start tick offset; negative values are clamped to zero. */
        public Builder startTickOffset(double startTickOffset) {
            this.startTickOffset = Math.max(0.0, startTickOffset);
            return this;
        }

        /** Freeze tick offset (ticks). */
        public Builder freezeTickOffset(double freezeTickOffset) {
            this.freezeTickOffset = freezeTickOffset;
            return this;
        }

        /** Number of times to repeat the sequence. */
        public Builder repeatXTimes(double repeatXTimes) {
            this.repeatXTimes = repeatXTimes;
            return this;
        }

        /** Whether the sequence plays in reverse. */
        public Builder reversing(boolean reversing) {
            this.reversing = reversing;
            return this;
        }

        /** Register an explicit length for a leaf animation name. */
        public Builder length(String animationName, double lengthTicks) {
            Objects.requireNonNull(animationName, "animationName");
            if (!(lengthTicks >= 0.0))
                throw new IllegalArgumentException(
                        "Length of '" + animationName + "' must be >= 0, was " + lengthTicks);
            this.lengths.put(animationName, lengthTicks);
            return this;
        }

        /** Bulk-add explicit names → lengths (ticks). */
        public Builder lengths(Map<String, ? extends Number> lengthsByAnimation) {
            lengthsByAnimation.forEach((k, v) -> length(k, v.doubleValue()));
            return this;
        }

        /** Optional custom length resolver used when an explicit length is missing. */
        public Builder lengthResolver(@Nullable ToDoubleFunction<String> resolver) {
            this.lengthResolver = resolver;
            return this;
        }

        public AzSequenceTiming build() {
            return new AzSequenceTiming(this);
        }
    }
}
