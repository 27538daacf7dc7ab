// Stand-in for the game's overlay texture (OverlayTexture): packed overlay coordinates.
package net.minecraft;

public final class class_4608 {

	/** No hurt tint, no flash: u 0, v 10. */
	public static final int field_21444 = 10 << 16;

	private class_4608() {
	}
}
