package mod.azure.azurelib.common.animation;

/**
 * Runs once per animator update, before the animator's controllers update.
 * Blend spaces use this hook to read their inputs and set their sample
 * controllers' weights before the controllers run.
 *
 * @param <T> The animatable type
 */
@FunctionalInterface
public interface AzAnimatorUpdateHook<T> {
    /**
     * Runs before the animator's controllers update this frame
     *
     * @param animatable The animatable object
     * @param partialTicks The sub-tick value for this frame
     */
    void beforeControllers(T animatable, float partialTicks);
}
