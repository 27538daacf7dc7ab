package mod.azure.azurelib.common.model;

import org.joml.Matrix4f;

/**
 * The transform a cube applies to its own vertices (its rotation about its own pivot), in blocks.
 * {@code identity} tells that {@code pose} may be skipped.
 */
public record AzCubeTransform(boolean identity, Matrix4f pose) {
	public static final AzCubeTransform IDENTITY = new AzCubeTransform(true, new Matrix4f());
}
