// Stand-in for the game's item stack (ItemStack).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1799 {

	public static final class_1799 field_8037 = new class_1799(null, 0);

	@Nullable
	private final class_1792 item;
	private final int count;

	public class_1799(@Nullable class_1792 item, int count) {
		this.item = item;
		this.count = count;
	}

	public class_1799(class_1792 item) {
		this(item, 1);
	}

	public boolean method_7960() {
		return item == null || count <= 0;
	}

	/**
	 * Returns the item even when empty; the game returns air.
	 */
	@Nullable
	public class_1792 method_7909() {
		return item;
	}

	public boolean method_31573(class_6862<class_1792> tag) {
		return !method_7960() && item.isIn(tag);
	}
}
