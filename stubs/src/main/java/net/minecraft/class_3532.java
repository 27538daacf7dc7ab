// Stand-in for the game's math helper (MathHelper).
package net.minecraft;

public final class class_3532 {

	private class_3532() {
	}

	public static float method_15363(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	/// The angle wrapped into [-180, 180).
	public static float method_15393(float degrees) {
		float wrapped = degrees % 360.0F;
		if (wrapped >= 180.0F) {
			wrapped -= 360.0F;
		}
		if (wrapped < -180.0F) {
			wrapped += 360.0F;
		}
		return wrapped;
	}

	public static float method_16439(float delta, float start, float end) {
		return start + delta * (end - start);
	}

	/// Lerps along the shorter way round, in degrees.
	public static float method_17821(float delta, float start, float end) {
		return start + delta * method_15393(end - start);
	}

	public static float method_15355(float value) {
		return (float) Math.sqrt(value);
	}
}
