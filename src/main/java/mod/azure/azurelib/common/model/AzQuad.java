package mod.azure.azurelib.common.model;

import org.joml.Vector3fc;

/**
 * One face of a cube: four vertices and the face normal.
 */
public record AzQuad(AzVertex[] vertices, Vector3fc normal) {}
