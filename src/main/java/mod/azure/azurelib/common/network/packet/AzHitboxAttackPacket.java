package mod.azure.azurelib.common.network.packet;

import mod.azure.azurelib.common.hitbox.AzHitboxDamageTracker;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

/**
 * Client to server: the player's attack on the entity lands on box {@code index}.
 */
public record AzHitboxAttackPacket(int entityId, int index) {

	/** Server side: claims the box for the player's next attack on the entity. */
	public static void handle(AzHitboxAttackPacket packet, class_3222 sender) {
		class_1297 entity = sender.method_37908().getEntityById(packet.entityId());
		if (entity != null) {
			AzHitboxDamageTracker.claimMelee(sender, entity, packet.index());
		}
	}
}
