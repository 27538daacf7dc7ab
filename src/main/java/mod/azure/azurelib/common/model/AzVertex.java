package mod.azure.azurelib.common.model;

import org.joml.Vector3fc;

/**
 * One corner of a quad: its position in blocks, in the model frame of the bone pivots, and its texture coordinates.
 */
public record AzVertex(Vector3fc position, float u, float v) {}
