// Stand-in for the game's entity type (EntityType): id, display name, size and tracking range.
package net.minecraft;

public class class_1299 {

	public static final class_1299 PLAYER = new class_1299(new class_2960("minecraft", "player"), "Player", 0.6F, 1.8F, 32);

	private final class_2960 id;
	private final String name;
	private final float width;
	private final float height;
	private final int trackingRange;

	public class_1299(class_2960 id, String name, float width, float height, int trackingRange) {
		this.id = id;
		this.name = name;
		this.width = width;
		this.height = height;
		this.trackingRange = trackingRange;
	}

	/// Tracking range in chunks.
	public int method_18387() {
		return trackingRange;
	}

	public String name() {
		return name;
	}

	public float width() {
		return width;
	}

	public float height() {
		return height;
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
