package mod.azure.azurelib.common.animation.controller;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An animator's controllers by name, in the order they were added, which is the order they are applied in.
 *
 * @param <T> The animatable type
 */
public final class AzAnimationControllerContainer<T> {
	private final Map<String, AzAnimationController<T>> controllers = new LinkedHashMap<>();

	public void add(AzAnimationController<T> controller) {
		if (this.controllers.putIfAbsent(controller.name(), controller) != null) {
			throw new IllegalArgumentException("A controller named '" + controller.name() + "' was already added");
		}
	}

	public Collection<AzAnimationController<T>> getAll() {
		return Collections.unmodifiableCollection(this.controllers.values());
	}
}
