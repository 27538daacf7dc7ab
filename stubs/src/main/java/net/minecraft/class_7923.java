// Stand-in for the game's registries (Registries), holding the item registry.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class class_7923 {

	public static final Registry<class_1792> field_41178 = new Registry<>();

	private class_7923() {
	}

	/// Values by id, in both directions.
	public static final class Registry<T> {

		private final Map<T, class_2960> ids = new IdentityHashMap<>();

		public T register(class_2960 id, T value) {
			if (ids.containsValue(id)) {
				throw new IllegalStateException("Duplicate registration of " + id);
			}
			ids.put(value, id);
			return value;
		}

		@Nullable
		public class_2960 method_10221(T value) {
			return ids.get(value);
		}
	}
}
