package mod.azure.azurelib;

import mod.azure.azurelib.common.animation.molang.functions.AzMolangFunctions;
import mod.azure.azurelib.common.network.packet.AzHitboxAttackPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxInteractPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;
import mod.azure.azurelib.common.platform.Services;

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

	/// The mod's start, called by the loader: registers the Molang query functions and the server
	/// handlers of the hitbox packets.
	public static void initialize() {
		AzMolangFunctions.register();
		Services.NETWORK.registerServerHandler(AzHitboxPosePacket.class, AzHitboxPosePacket::handle);
		Services.NETWORK.registerServerHandler(AzHitboxAttackPacket.class, AzHitboxAttackPacket::handle);
		Services.NETWORK.registerServerHandler(AzHitboxInteractPacket.class, AzHitboxInteractPacket::handle);
	}
}
