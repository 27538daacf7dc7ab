// Stand-in for the game client (MinecraftClient): the world and player on screen, the connection
// (null when offline), the camera, the renderers, the client tick and the player's attack and use on an entity.
package net.minecraft;

import mod.azure.azurelib.common.hitbox.client.AzHitboxClientHooks;

import org.jetbrains.annotations.Nullable;

public class class_310 {

	private static final class_310 INSTANCE = new class_310();

	@Nullable
	public class_638 field_1687;
	@Nullable
	public class_1657 field_1724;
	@Nullable
	public Connection connection;
	public final GameRenderer field_1773 = new GameRenderer();
	private final class_898 renderers = new class_898();
	private final class_918 itemRenderer = new class_918();
	private final BlockRenderer blockRenderer = new BlockRenderer();

	public static class_310 method_1551() {
		return INSTANCE;
	}

	@Nullable
	public Connection method_1562() {
		return connection;
	}

	public class_898 method_1561() {
		return renderers;
	}

	/// One client tick: the client world ticks, then this mod's mixin calls AzHitboxClientHooks.tickOffscreen().
	public void method_1574() {
		if (field_1687 != null) {
			field_1687.tick();
		}
		AzHitboxClientHooks.tickOffscreen();
	}

	/// The player attacks an entity: this mod's mixin calls AzHitboxClientHooks.onAttack first, then the
	/// attack goes to the server, where the server player attacks the entity with the same id.
	public void attackEntity(class_1297 target) {
		AzHitboxClientHooks.onAttack(field_1724, target);
		if (connection != null) {
			class_3222 server = connection.serverPlayer();
			server.attack(server.method_37908().getEntityById(target.method_5628()));
		}
	}

	/// The player uses an entity: this mod's mixin calls AzHitboxClientHooks.onInteract first, then the use
	/// goes to the server, where the entity with the same id is used by the server player.
	public class_1269 interactEntity(class_1297 target, class_1268 hand) {
		AzHitboxClientHooks.onInteract(field_1724, target);
		if (connection == null) {
			return class_1269.field_5811;
		}
		class_3222 server = connection.serverPlayer();
		return server.method_37908().getEntityById(target.method_5628()).interact(server, hand);
	}

	public class_918 method_1480() {
		return itemRenderer;
	}

	public BlockRenderer method_1541() {
		return blockRenderer;
	}

	/// The client's link to a server, with the player that stands for this client there.
	public record Connection(class_3222 serverPlayer) {
	}

	public static final class GameRenderer {

		private final Camera camera = new Camera();

		public Camera method_19418() {
			return camera;
		}
	}

	public static final class Camera {

		public class_243 position = new class_243(0, 0, 0);

		public class_243 method_19326() {
			return position;
		}
	}

	/// Draws a block as a unit cube from the pose's origin, into the block render type.
	public static final class BlockRenderer {

		public static final class_1921 BLOCK = new class_1921("block", class_293.class_5596.field_27382, false);

		public void method_3353(class_2680 state, class_4587 poseStack, class_4597 buffers, int light, int overlay) {
			class_4588 buffer = buffers.getBuffer(BLOCK);
			for (int axis = 0; axis < 3; axis++) {
				class_918.quad(buffer, poseStack.method_23760(), axis, 0, 0, light, overlay);
				class_918.quad(buffer, poseStack.method_23760(), axis, 1, 0, light, overlay);
			}
		}
	}
}
