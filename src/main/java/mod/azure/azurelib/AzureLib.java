package mod.azure.azurelib;

import mod.azure.azurelib.common.animation.molang.functions.AzMolangFunctions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's main class.
 */
public final class AzureLib {

	public static final String MOD_ID = "azurelib";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private AzureLib() {
		throw new UnsupportedOperationException();
	}

	/// The mod's start, called by the loader: registers the Molang query functions.
	public static void initialize() {
		AzMolangFunctions.register();
	}
}
