package mod.azure.azurelib.common.model;

/**
 * A named point on a bone: an offset from the bone's pivot in pixels and a rotation in degrees.
 */
public record AzBoneLocator(String name, float offsetX, float offsetY, float offsetZ, float rotationX, float rotationY, float rotationZ) {}
