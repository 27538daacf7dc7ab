package mod.azure.azurelib.common.animation.pose;

/**
 * A procedural change to the pose, run by the {@link AzPoseLayer} after the animation controllers.
 *
 * @param <T> the animatable type
 */
@FunctionalInterface
public interface AzPoseModifier<T> {

    void apply(AzPoseContext<T> pose);
}
