package mod.azure.azurelib.common.platform.services;

import java.util.function.BiConsumer;

import net.minecraft.class_3222;

/**
 * The loader's networking, as the mod uses it: serverbound packets and their server handlers.
 */
public interface INetworkHelper {

	/** Sends {@code packet} from the client to the server. */
	void sendToServer(Record packet);

	/** Registers the server handler for packets of {@code type}; it runs with the sending player. */
	<P extends Record> void registerServerHandler(Class<P> type, BiConsumer<P, class_3222> handler);
}
