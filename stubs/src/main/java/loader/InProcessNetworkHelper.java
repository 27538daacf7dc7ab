// Stand-in for the mod loader's networking (the platform's INetworkHelper): a serverbound packet is
// handed, in process, to the handler the mod registered for its type, with the server-side player
// of the client's connection.
package loader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import mod.azure.azurelib.common.platform.services.INetworkHelper;

import net.minecraft.class_310;
import net.minecraft.class_3222;

public final class InProcessNetworkHelper implements INetworkHelper {

	private final Map<Class<?>, BiConsumer<Record, class_3222>> handlers = new ConcurrentHashMap<>();

	@Override
	public void sendToServer(Record packet) {
		var connection = class_310.method_1551().method_1562();
		if (connection == null) {
			throw new IllegalStateException("Not connected to a server");
		}
		var handler = handlers.get(packet.getClass());
		if (handler == null) {
			throw new IllegalStateException("No server handler for " + packet.getClass().getName());
		}
		handler.accept(packet, connection.serverPlayer());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <P extends Record> void registerServerHandler(Class<P> type, BiConsumer<P, class_3222> handler) {
		handlers.put(type, (BiConsumer<Record, class_3222>) handler);
	}
}
