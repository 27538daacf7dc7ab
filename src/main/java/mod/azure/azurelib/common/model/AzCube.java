package mod.azure.azurelib.common.model;

import org.joml.Vector3f;

/**
 * A baked cube: its transform and its six faces (a face may be {@code null} when it is not drawn).
 */
public record AzCube(AzCubeTransform transform, AzQuad[] quads) {

	/**
	 * An axis-aligned box from a corner and a size, both in pixels in the model frame of the bone pivots,
	 * with each face mapped over the whole texture.
	 */
	public static AzCube box(float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
		float x0 = x / 16f, y0 = y / 16f, z0 = z / 16f;
		float x1 = (x + sizeX) / 16f, y1 = (y + sizeY) / 16f, z1 = (z + sizeZ) / 16f;
		return new AzCube(AzCubeTransform.IDENTITY, new AzQuad[] {
			quad(0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1),
			quad(0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0),
			quad(0, 0, -1, x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0),
			quad(0, 0, 1, x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1),
			quad(-1, 0, 0, x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1),
			quad(1, 0, 0, x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0)
		});
	}

	private static AzQuad quad(float nx, float ny, float nz, float... corners) {
		var vertices = new AzVertex[4];
		for (int i = 0; i < 4; i++) {
			vertices[i] = new AzVertex(new Vector3f(corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2]), i < 2 ? 0 : 1, i == 0 || i == 3 ? 0 : 1);
		}
		return new AzQuad(vertices, new Vector3f(nx, ny, nz));
	}
}
