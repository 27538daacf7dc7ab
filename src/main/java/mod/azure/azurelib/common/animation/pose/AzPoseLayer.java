package mod.azure.azurelib.common.animation.pose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import mod.azure.azurelib.common.animation.AzAnimationContext;
import mod.azure.azurelib.common.model.AzBakedModel;

/**
 * The pose modifiers of an animator, run in the order added after its controllers have posed the bones.
 * Keeps each animatable's modifier states and frame timing apart.
 *
 * @param <O> the animatable type
 */
public final class AzPoseLayer<O> {

    private final AzAnimationContext<O> context;
    private final List<AzPoseModifier<O>> modifiers = new ArrayList<>();
    private final Map<Object, Frame> frames = new WeakHashMap<>();
    private final Map<String, AzPoseBone> bones = new HashMap<>();
    private final AzPoseContext<O> pose = new AzPoseContext<>(this);
    private AzBakedModel bonesModel;

    public AzPoseLayer(AzAnimationContext<O> context) {
        this.context = context;
    }

    public AzPoseLayer<O> add(AzPoseModifier<O> modifier) {
        this.modifiers.add(Objects.requireNonNull(modifier, "modifier"));
        return this;
    }

    AzAnimationContext<O> context() {
        return this.context;
    }

    AzPoseBone bone(String name) {
        return this.bones.computeIfAbsent(name, ignored -> new AzPoseBone(this.bonesModel.getBoneOrNull(name)));
    }

    /**
     * Runs the modifiers on the posed bones of the context's model for one frame of {@code animatable}.
     */
    public void apply(O animatable, float partialTick) {
        var model = this.context.boneCache().getBakedModel();
        if (this.modifiers.isEmpty() || model == null) {
            return;
        }
        if (model != this.bonesModel) {
            this.bonesModel = model;
            this.bones.clear();
        }

        var now = this.context.timer().getAnimTime();
        var frame = this.frames.computeIfAbsent(animatable, ignored -> new Frame());
        // States hold bone handles and chains of one model, so a new model starts them over
        if (frame.model != model) {
            frame.model = model;
            frame.states.clear();
            frame.lastTime = Double.NaN;
        }
        var delta = now - frame.lastTime;
        var discontinuous = Double.isNaN(delta) || delta < 0 || delta > this.context.config().discontinuityTicks();
        frame.lastTime = now;

        var pose = this.pose;
        pose.animatable = animatable;
        pose.partialTick = partialTick;
        pose.animTime = now;
        pose.deltaTicks = discontinuous ? 0 : delta;
        pose.discontinuous = discontinuous;
        pose.states = frame.states;
        for (var modifier : this.modifiers) {
            pose.modifier = modifier;
            modifier.apply(pose);
        }
    }

    private static final class Frame {
        private final Map<Object, Object> states = new IdentityHashMap<>();
        private AzBakedModel model;
        private double lastTime = Double.NaN;
    }
}
