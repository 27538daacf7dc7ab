// Stand-in for the game's item type (Item); it keeps the item tags it is in.
package net.minecraft;

import java.util.Set;

public class class_1792 {

	private final Set<class_6862<class_1792>> tags;

	@SafeVarargs
	public class_1792(class_6862<class_1792>... tags) {
		this.tags = Set.of(tags);
	}

	public boolean isIn(class_6862<class_1792> tag) {
		return tags.contains(tag);
	}
}
