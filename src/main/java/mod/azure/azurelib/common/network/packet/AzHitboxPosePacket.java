package mod.azure.azurelib.common.network.packet;

import mod.azure.azurelib.common.hitbox.AzHitboxSync;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

/**
 * Client to server: the reporter's hitbox pose for one entity. {@code data} holds the entity-local
 * boxes of the {@code active} entries only, in set order.
 */
public record AzHitboxPosePacket(int entityId, float referenceYaw, boolean[] active, float[] data) {

	/** Server side: hands the report to {@link AzHitboxSync#acceptReport}. */
	public static void handle(AzHitboxPosePacket packet, class_3222 sender) {
		class_1297 entity = sender.method_37908().getEntityById(packet.entityId());
		if (entity != null) {
			AzHitboxSync.acceptReport(sender, entity, packet.referenceYaw(), packet.active(), packet.data());
		}
	}
}
