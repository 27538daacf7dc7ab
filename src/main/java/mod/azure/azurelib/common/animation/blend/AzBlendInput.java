package mod.azure.azurelib.common.animation.blend;

/**
 * Reads one numeric blend input from an animatable.
 *
 * @param <T> The animatable type
 */
@FunctionalInterface
public interface AzBlendInput<T> {
    /**
     * Reads the current input value
     *
     * @param animatable The animatable object being animated
     * @param partialTicks The sub-tick value for the current frame
     * @return The raw, unsmoothed input value
     */
    double get(T animatable, float partialTicks);
}
