package mod.azure.azurelib.common.animation.pose;

import java.util.Map;
import java.util.function.Supplier;

import mod.azure.azurelib.common.animation.AzAnimationContext;

/**
 * What a pose modifier sees while it runs: the animatable, the frame's timing and the bones of the posed
 * model. Made and refilled by the {@link AzPoseLayer}.
 *
 * @param <T> the animatable type
 */
public final class AzPoseContext<T> {

    private final AzPoseLayer<T> layer;
    T animatable;
    float partialTick;
    double animTime;
    double deltaTicks;
    boolean discontinuous;
    Map<Object, Object> states;
    AzPoseModifier<T> modifier;

    AzPoseContext(AzPoseLayer<T> layer) {
        this.layer = layer;
    }

    /** The named bone; a handle that ignores writes when the model has no such bone. */
    public AzPoseBone bone(String name) {
        return this.layer.bone(name);
    }

    public T animatable() {
        return this.animatable;
    }

    public float partialTick() {
        return this.partialTick;
    }

    /** The animator's time for this frame, in ticks. */
    public double animTime() {
        return this.animTime;
    }

    /** Ticks since this animatable's previous frame; 0 on a discontinuity. */
    public double deltaTicks() {
        return this.deltaTicks;
    }

    /**
     * Whether this frame does not follow on from the animatable's previous one: its first frame, a new model,
     * time running backwards or a gap longer than the animator config allows.
     */
    public boolean isDiscontinuous() {
        return this.discontinuous;
    }

    /**
     * The running modifier's state for this animatable, made by {@code factory} on first use.
     */
    @SuppressWarnings("unchecked")
    public <S> S state(Supplier<S> factory) {
        return (S) this.states.computeIfAbsent(this.modifier, ignored -> factory.get());
    }

    public AzAnimationContext<T> animationContext() {
        return this.layer.context();
    }
}
