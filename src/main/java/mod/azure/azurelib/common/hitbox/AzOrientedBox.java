package mod.azure.azurelib.common.hitbox;

import net.minecraft.class_238;
import net.minecraft.class_243;

/**
 * An immutable oriented box in world space: a center, three half-extents and a rotation, kept as
 * the three unit axes of the box's own frame. Tests run in that frame, so a rotated box is clipped
 * and intersected exactly rather than through its axis-aligned bounds.
 */
public final class AzOrientedBox {

	private static final double PARALLEL_EPSILON = 1.0E-9;

	private final double cx, cy, cz;
	private final double hx, hy, hz;
	/** Rows are the box axes in world space: {@code axes[0]} is the box's +x, and so on. */
	private final double[][] axes;

	private AzOrientedBox(double cx, double cy, double cz, double hx, double hy, double hz, double[][] axes) {
		this.cx = cx;
		this.cy = cy;
		this.cz = cz;
		this.hx = hx;
		this.hy = hy;
		this.hz = hz;
		this.axes = axes;
	}

	/**
	 * A box centered at {@code (cx, cy, cz)} with half-extents {@code (hx, hy, hz)}, rotated by the
	 * quaternion {@code (qx, qy, qz, qw)} (normalized here; a zero quaternion means no rotation).
	 */
	public static AzOrientedBox of(double cx, double cy, double cz, double hx, double hy, double hz,
			double qx, double qy, double qz, double qw) {
		double lengthSqr = qx * qx + qy * qy + qz * qz + qw * qw;
		double s = lengthSqr > 0.0 ? 2.0 / lengthSqr : 0.0;
		double[][] axes = {
			{1 - s * (qy * qy + qz * qz), s * (qx * qy + qw * qz), s * (qx * qz - qw * qy)},
			{s * (qx * qy - qw * qz), 1 - s * (qx * qx + qz * qz), s * (qy * qz + qw * qx)},
			{s * (qx * qz + qw * qy), s * (qy * qz - qw * qx), 1 - s * (qx * qx + qy * qy)}
		};
		return new AzOrientedBox(cx, cy, cz, hx, hy, hz, axes);
	}

	/**
	 * The unrotated box covering {@code box}.
	 */
	public static AzOrientedBox of(class_238 box) {
		return of((box.field_1323 + box.field_1320) * 0.5, (box.field_1322 + box.field_1325) * 0.5,
			(box.field_1321 + box.field_1324) * 0.5, (box.field_1320 - box.field_1323) * 0.5,
			(box.field_1325 - box.field_1322) * 0.5, (box.field_1324 - box.field_1321) * 0.5, 0, 0, 0, 1);
	}

	public double centerX() {
		return cx;
	}

	public double centerY() {
		return cy;
	}

	public double centerZ() {
		return cz;
	}

	public class_243 center() {
		return new class_243(cx, cy, cz);
	}

	public class_243 axisX() {
		return axis(0);
	}

	public class_243 axisY() {
		return axis(1);
	}

	public class_243 axisZ() {
		return axis(2);
	}

	private class_243 axis(int i) {
		return new class_243(axes[i][0], axes[i][1], axes[i][2]);
	}

	/**
	 * The same box grown by {@code amount} on every side.
	 */
	public AzOrientedBox inflate(double amount) {
		return amount == 0.0 ? this : new AzOrientedBox(cx, cy, cz, hx + amount, hy + amount, hz + amount, axes);
	}

	/**
	 * The smallest axis-aligned box holding this one.
	 */
	public class_238 bounds() {
		double[] e = new double[3];
		for (int i = 0; i < 3; i++) {
			e[i] = Math.abs(axes[0][i]) * hx + Math.abs(axes[1][i]) * hy + Math.abs(axes[2][i]) * hz;
		}
		return new class_238(cx - e[0], cy - e[1], cz - e[2], cx + e[0], cy + e[1], cz + e[2]);
	}

	/**
	 * The eight corners; bit 1, 2 and 4 of the index select the +x, +y and +z side.
	 */
	public class_243[] corners() {
		class_243[] corners = new class_243[8];
		for (int i = 0; i < 8; i++) {
			corners[i] = toWorld((i & 1) != 0 ? hx : -hx, (i & 2) != 0 ? hy : -hy, (i & 4) != 0 ? hz : -hz);
		}
		return corners;
	}

	public boolean contains(class_243 point) {
		double[] p = toLocal(point);
		return Math.abs(p[0]) <= hx && Math.abs(p[1]) <= hy && Math.abs(p[2]) <= hz;
	}

	/**
	 * Where the segment {@code from -> to} enters the box, as a fraction of its length in
	 * {@code [0, 1]}, or a negative value for a miss. A segment starting inside gives {@code 0} when
	 * {@code hitIfInside}, else a miss.
	 */
	public double clipFraction(class_243 from, class_243 to, boolean hitIfInside) {
		double[] o = toLocal(from);
		double[] e = toLocal(to);
		double[] half = {hx, hy, hz};
		double enter = 0.0;
		double exit = 1.0;
		boolean inside = true;
		for (int i = 0; i < 3; i++) {
			double d = e[i] - o[i];
			if (Math.abs(o[i]) > half[i]) {
				inside = false;
			}
			if (Math.abs(d) < PARALLEL_EPSILON) {
				if (Math.abs(o[i]) > half[i]) {
					return -1.0;
				}
				continue;
			}
			double t1 = (-half[i] - o[i]) / d;
			double t2 = (half[i] - o[i]) / d;
			enter = Math.max(enter, Math.min(t1, t2));
			exit = Math.min(exit, Math.max(t1, t2));
			if (enter > exit) {
				return -1.0;
			}
		}
		if (inside) {
			return hitIfInside ? 0.0 : -1.0;
		}
		return enter;
	}

	/**
	 * Whether the two boxes overlap, by the separating-axis test over the three axes of each box and
	 * their nine cross products.
	 */
	public boolean intersects(AzOrientedBox other) {
		double[] t = {other.cx - cx, other.cy - cy, other.cz - cz};
		double[][] candidates = new double[15][];
		int n = 0;
		for (int i = 0; i < 3; i++) {
			candidates[n++] = axes[i];
			candidates[n++] = other.axes[i];
			for (int j = 0; j < 3; j++) {
				candidates[n++] = cross(axes[i], other.axes[j]);
			}
		}
		for (double[] axis : candidates) {
			if (dot(axis, axis) < PARALLEL_EPSILON) {
				continue; // parallel edges: covered by the face axes
			}
			if (Math.abs(dot(t, axis)) > radius(axis) + other.radius(axis)) {
				return false;
			}
		}
		return true;
	}

	public class_243 closestPoint(class_243 point) {
		double[] p = toLocal(point);
		return toWorld(Math.clamp(p[0], -hx, hx), Math.clamp(p[1], -hy, hy), Math.clamp(p[2], -hz, hz));
	}

	public double distanceToSqr(class_243 point) {
		return closestPoint(point).method_1025(point);
	}

	/** Half the box's extent projected on {@code axis}. */
	private double radius(double[] axis) {
		return hx * Math.abs(dot(axes[0], axis)) + hy * Math.abs(dot(axes[1], axis)) + hz * Math.abs(dot(axes[2], axis));
	}

	private double[] toLocal(class_243 point) {
		double[] d = {point.field_1352 - cx, point.field_1351 - cy, point.field_1350 - cz};
		return new double[] {dot(d, axes[0]), dot(d, axes[1]), dot(d, axes[2])};
	}

	private class_243 toWorld(double x, double y, double z) {
		return new class_243(cx + axes[0][0] * x + axes[1][0] * y + axes[2][0] * z,
			cy + axes[0][1] * x + axes[1][1] * y + axes[2][1] * z,
			cz + axes[0][2] * x + axes[1][2] * y + axes[2][2] * z);
	}

	private static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
	}
}
