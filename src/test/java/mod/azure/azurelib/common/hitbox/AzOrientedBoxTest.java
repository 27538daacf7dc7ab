package mod.azure.azurelib.common.hitbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class AzOrientedBoxTest {

	private static final double S = Math.sin(Math.PI / 8);
	private static final double C = Math.cos(Math.PI / 8);
	private static final double R2 = Math.sqrt(2);

	/** A unit-half cube at the origin turned 45 degrees about Y: a diamond of radius sqrt(2) in x/z. */
	private static final AzOrientedBox DIAMOND = AzOrientedBox.of(0, 0, 0, 1, 1, 1, 0, S, 0, C);

	private static class_243 v(double x, double y, double z) {
		return new class_243(x, y, z);
	}

	@Test
	void clipWorksInTheBoxFrame() {
		// x = 1.3 misses an unturned cube but crosses the diamond where |z| = sqrt(2) - 1.3
		assertEquals((5 - (R2 - 1.3)) / 10, DIAMOND.clipFraction(v(1.3, 0, -5), v(1.3, 0, 5), false), 1e-9);
		// inside the axis-aligned bounds, outside the turned box
		assertTrue(DIAMOND.bounds().field_1320 > 1.3);
		// half-extents 1, 2, 3 turned 45 degrees about Y, then about X: x reaches (1 + 3) / sqrt(2)
		assertEquals(2 * R2, AzOrientedBox.of(0, 0, 0, 1, 2, 3, C * S, C * S, S * S, C * C).bounds().field_1320, 1e-9);
		assertTrue(DIAMOND.clipFraction(v(-2.8, 0, -5), v(5.2, 0, 3), true) < 0);
		// a segment that stops short
		assertTrue(DIAMOND.clipFraction(v(1.3, 0, -5), v(1.3, 0, -1), true) < 0);
		// a start inside counts only when asked to
		assertEquals(0, DIAMOND.clipFraction(v(0, 0, 0), v(5, 0, 0), true));
		assertTrue(DIAMOND.clipFraction(v(0, 0, 0), v(5, 0, 0), false) < 0);
		// inflation grows the box on every side
		assertEquals(0.35, AzOrientedBox.of(0, 0, 0, 1, 1, 1, 0, 0, 0, 1).inflate(0.5)
			.clipFraction(v(0, 0, -5), v(0, 0, 5), false), 1e-9);
	}

	@Test
	void containsCornersAndClosestPointFollowTheRotation() {
		assertTrue(DIAMOND.contains(v(1.3, 0.9, 0)));
		assertFalse(DIAMOND.contains(v(1, 0, 1)));
		assertFalse(DIAMOND.contains(v(0, 1.1, 0)));
		// corner 0b011: +x, +y, -z of the box
		class_243 corner = DIAMOND.corners()[3];
		assertEquals(0, corner.field_1352, 1e-9);
		assertEquals(1, corner.field_1351, 1e-9);
		assertEquals(-R2, corner.field_1350, 1e-9);
		assertEquals(Math.pow(3 - R2, 2), DIAMOND.distanceToSqr(v(3, 0, 0)), 1e-9);
		assertEquals(0, DIAMOND.distanceToSqr(v(1.3, 0, 0)));
		assertEquals(4, DIAMOND.distanceToSqr(v(0, 3, 0)), 1e-9);
	}

	@Test
	void separatingAxesUnderRotation() {
		AzOrientedBox cube = AzOrientedBox.of(0, 0, 0, 1, 1, 1, 0, 0, 0, 1);
		// the bounds overlap, but the diamond's own face separates them
		AzOrientedBox apart = AzOrientedBox.of(2.3, 0, 2.3, 1, 1, 1, 0, S, 0, C);
		assertTrue(cube.bounds().method_994(apart.bounds()));
		assertFalse(cube.intersects(apart));
		assertFalse(apart.intersects(cube));
		assertTrue(cube.intersects(AzOrientedBox.of(1.5, 0, 1.5, 1, 1, 1, 0, S, 0, C)));
		// two crossed prisms, edge over edge: only the cross product of their edges separates them
		AzOrientedBox alongZ = AzOrientedBox.of(0, 0, 0, 1, 1, 1, 0, 0, S, C);
		assertFalse(alongZ.intersects(AzOrientedBox.of(0, 2 * R2 + 0.1, 0, 1, 1, 1, S, 0, 0, C)));
		assertTrue(alongZ.intersects(AzOrientedBox.of(0, 2 * R2 - 0.1, 0, 1, 1, 1, S, 0, 0, C)));
	}
}
