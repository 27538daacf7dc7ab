/*
 * Holds the loader's platform services as static singletons, each resolved once during class
 * initialization from the first ServiceLoader provider this class's loader sees; with no provider,
 * initialization fails.
 */
package mod.azure.azurelib.common.platform;

import java.util.ServiceLoader;

import mod.azure.azurelib.common.platform.services.INetworkHelper;

/**
 * The platform services the loader provides, found through {@link ServiceLoader}.
 */
public final class Services {

	public static final INetworkHelper NETWORK = load(INetworkHelper.class);

	private Services() {
		throw new UnsupportedOperationException();
	}

	private static <T> T load(Class<T> type) {
		return ServiceLoader.load(type, Services.class.getClassLoader()).findFirst()
			.orElseThrow(() -> new IllegalStateException("No implementation of " + type.getName()));
	}
}
