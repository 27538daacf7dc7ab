package mod.azure.azurelib.common.network.packet;

import mod.azure.azurelib.common.hitbox.AzHitboxDamageTracker;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

/**
 * Client to server: the player's right-click on the entity lands on interact box {@code index}.
 */
public record AzHitboxInteractPacket(int entityId, int index) {

	/** Server side: claims the box for the player's next interaction with the entity. */
	public static void handle(AzHitboxInteractPacket packet, class_3222 sender) {
		class_1297 entity = sender.method_37908().getEntityById(packet.entityId());
		if (entity != null) {
			AzHitboxDamageTracker.claimInteract(sender, entity, packet.index());
		}
	}
}
