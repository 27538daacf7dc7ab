package mod.azure.azurelib.common.render;

/**
 * An unboxed test over four float values.
 */
@FunctionalInterface
public interface AzQuadFilter {

	/// Tests the given values.
	boolean test(float first, float second, float third, float fourth);
}
