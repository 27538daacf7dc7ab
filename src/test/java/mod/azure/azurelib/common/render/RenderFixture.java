package mod.azure.azurelib.common.render;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.pose.AzPoseContext;
import mod.azure.azurelib.common.hitbox.AzHitboxHit;
import mod.azure.azurelib.common.hitbox.AzHitboxHolder;
import mod.azure.azurelib.common.hitbox.AzHitboxSet;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.model.AzBoneLocator;
import mod.azure.azurelib.common.model.AzCube;
import mod.azure.azurelib.common.render.entity.AzEntityRenderer;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;

/**
 * A server and a client world, each with the player 2.5 blocks north of a knight at (0, 64, 0) facing south,
 * the client connected, and the client's knight drawn by an {@link AzEntityRenderer} into a recorder. The
 * model: body (pivot 0,12,0) with an 8x12x4 cube from (-4,12,-2) and a locator "back"; head (pivot 0,24,0)
 * with a 6-pixel cube on top of it.
 */
public final class RenderFixture {
	public static final class_1299 TYPE = new class_1299(new class_2960("test", "knight"), "Knight", 1, 2, 8);
	public static final class_1921 SOLID = new class_1921("entity_solid", class_293.class_5596.field_27382, false);
	public static final class_1921 TRANSLUCENT = new class_1921("entity_translucent", class_293.class_5596.field_27382, true);

	public static final class Knight extends class_1309 implements AzHitboxHolder {
		final AzHitboxSet set;
		public final List<String> events = new ArrayList<>();

		Knight(class_1937 world, AzHitboxSet set) {
			super(TYPE, world);
			this.set = set;
		}

		@Override
		public AzHitboxSet getHitboxSet() {
			return this.set;
		}

		@Override
		public void onHitboxDamaged(AzHitboxHit hit, class_1282 source, float amount) {
			this.events.add("damaged " + hit.name() + " " + amount);
		}

		@Override
		public class_1269 onHitboxInteract(AzHitboxHit hit, class_1657 player, class_1268 hand) {
			this.events.add("used " + hit.name());
			return class_1269.SUCCESS;
		}
	}

	public final class_310 mc = class_310.method_1551();
	public final class_1937 server = new class_1937(false);
	public final class_638 client = new class_638();
	public final class_3222 serverPlayer = this.server.addEntity(new class_3222(this.server, "Steve"));
	public final class_1657 player = this.client.addEntity(new class_1657(this.client, "Steve"));
	public final Knight serverKnight;
	public final Knight knight;
	public final AzBone body = new AzBone(null, "body", 0, 12, 0, 0, 0, 0);
	public final AzBone head = new AzBone(this.body, "head", 0, 24, 0, 0, 0, 0);
	public final AzBakedModel model;
	public final AzEntityRenderer<Knight> renderer;
	public final class_4597.Recorder buffers = new class_4597.Recorder();
	/** Runs in the pose layer each frame, after the animation. */
	public Consumer<AzPoseContext<Knight>> pose = context -> {};
	public int frames;

	public RenderFixture(AzHitboxSet set, class_1921 renderType) {
		AzureLib.initialize();
		this.body.getCubes().add(AzCube.box(-4, 12, -2, 8, 12, 4));
		this.body.getLocators().put("back", new AzBoneLocator("back", 0, 6, 3, 0, 0, 0));
		this.head.getCubes().add(AzCube.box(-3, 24, -3, 6, 6, 6));
		this.model = new AzBakedModel(List.of(this.body));
		this.renderer = new AzEntityRenderer<>(this.model, renderType, () -> {
			var animator = new AzAnimator<UUID, Knight>();
			animator.context().poseLayer().add(context -> {
				this.frames++;
				this.pose.accept(context);
			});
			return animator;
		});
		this.mc.method_1561().register(TYPE, this.renderer);
		this.mc.method_1561().method_3955(false);
		this.mc.field_1687 = this.client;
		this.mc.field_1724 = this.player;
		this.mc.connection = new class_310.Connection(this.serverPlayer);
		this.mc.field_1773.method_19418().position = new class_243(0, 65, -5);

		this.serverKnight = this.server.addEntity(new Knight(this.server, set));
		this.knight = this.client.addEntity(new Knight(this.client, set));
		this.knight.setId(this.serverKnight.method_5628());
		this.player.setId(this.serverPlayer.method_5628());
		for (var entity : List.of(this.serverKnight, this.knight)) {
			entity.setPos(0, 64, 0);
		}
		look(0, 0);
		this.server.tick();
		this.client.tick();
	}

	/// Turns both players and moves them 2.5 blocks north of the knight.
	public void look(float yaw, float pitch) {
		for (var entity : List.of(this.serverPlayer, this.player)) {
			entity.setPos(0, 64, -2.5);
			entity.setRotation(yaw, pitch);
		}
	}

	/// Sets the body yaw of both knights, now and for the previous tick.
	public void bodyYaw(float yaw) {
		for (var entity : List.of(this.serverKnight, this.knight)) {
			entity.field_6283 = entity.field_6220 = yaw;
		}
	}

	/// A server tick, then a client tick.
	public void tick() {
		this.server.tick();
		this.mc.method_1574();
	}

	/// Renders the client's knight as the game's dispatcher does.
	public void render(float partialTick) {
		this.mc.method_1561().render(this.knight, partialTick, new class_4587(), this.buffers, 0xF000F0);
	}

	/// Renders, ticks, and renders again: the first frame turns on matrix tracking, the second captures and reports.
	public void renderTwice() {
		render(0);
		tick();
		render(0);
	}
}
