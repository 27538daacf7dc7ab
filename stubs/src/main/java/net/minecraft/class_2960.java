// Stand-in for the game's namespaced identifier (Identifier).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public record class_2960(String namespace, String path) {

	/// Parses {@code namespace:path} ({@code minecraft} when no namespace is given); null when a
	/// character is not allowed.
	@Nullable
	public static class_2960 method_12829(String id) {
		int colon = id.indexOf(':');
		String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
		String path = id.substring(colon + 1);
		if (namespace.isEmpty() || !namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]*")) {
			return null;
		}
		return new class_2960(namespace, path);
	}

	public String method_12832() {
		return path;
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
