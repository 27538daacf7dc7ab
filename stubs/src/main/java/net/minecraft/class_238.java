// Stand-in for the game's axis-aligned box (Box).
package net.minecraft;

import java.util.Optional;

public class class_238 {

	public final double field_1323;
	public final double field_1322;
	public final double field_1321;
	public final double field_1320;
	public final double field_1325;
	public final double field_1324;

	public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.field_1323 = Math.min(x1, x2);
		this.field_1322 = Math.min(y1, y2);
		this.field_1321 = Math.min(z1, z2);
		this.field_1320 = Math.max(x1, x2);
		this.field_1325 = Math.max(y1, y2);
		this.field_1324 = Math.max(z1, z2);
	}

	/// Grown by {@code value} on every side.
	public class_238 method_1014(double value) {
		return new class_238(field_1323 - value, field_1322 - value, field_1321 - value,
			field_1320 + value, field_1325 + value, field_1324 + value);
	}

	/// Whether the two boxes overlap with positive volume.
	public boolean method_994(class_238 other) {
		return field_1323 < other.field_1320 && field_1320 > other.field_1323
			&& field_1322 < other.field_1325 && field_1325 > other.field_1322
			&& field_1321 < other.field_1324 && field_1324 > other.field_1321;
	}

	/// The smallest box holding both.
	public class_238 method_991(class_238 other) {
		return new class_238(Math.min(field_1323, other.field_1323), Math.min(field_1322, other.field_1322),
			Math.min(field_1321, other.field_1321), Math.max(field_1320, other.field_1320),
			Math.max(field_1325, other.field_1325), Math.max(field_1324, other.field_1324));
	}

	public class_243 method_1005() {
		return new class_243((field_1323 + field_1320) * 0.5, (field_1322 + field_1325) * 0.5, (field_1321 + field_1324) * 0.5);
	}

	public double method_17939() {
		return field_1320 - field_1323;
	}

	public boolean contains(class_243 point) {
		return point.field_1352 >= field_1323 && point.field_1352 < field_1320 && point.field_1351 >= field_1322
			&& point.field_1351 < field_1325 && point.field_1350 >= field_1321 && point.field_1350 < field_1324;
	}

	/// Where the segment {@code from -> to} enters this box, empty for a miss or a start inside.
	public Optional<class_243> clip(class_243 from, class_243 to) {
		double[] o = {from.field_1352, from.field_1351, from.field_1350};
		double[] d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
		double[] min = {field_1323, field_1322, field_1321};
		double[] max = {field_1320, field_1325, field_1324};
		double enter = 0, exit = 1;
		for (int i = 0; i < 3; i++) {
			if (d[i] == 0) {
				if (o[i] < min[i] || o[i] > max[i]) {
					return Optional.empty();
				}
				continue;
			}
			double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
			enter = Math.max(enter, Math.min(t1, t2));
			exit = Math.min(exit, Math.max(t1, t2));
		}
		return enter > exit || contains(from) ? Optional.empty() : Optional.of(from.method_1019(to.method_1020(from).method_1021(enter)));
	}

	/**
	 * Formats differently from the game, which prints AABB[min] -> [max].
	 */
	@Override
	public String toString() {
		return "box[" + field_1323 + ", " + field_1322 + ", " + field_1321 + " -> " + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
	}
}
