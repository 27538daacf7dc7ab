// Host demo: plays the game's part. It sets up a world with a player and an entity, starts the
// mod as the loader would, evaluates Molang expressions and entity queries against the entity,
// animates a model, attacks, uses and shoots hitboxes on the server, and renders on a client.
package demo;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;
import mod.azure.azurelib.common.animation.blend.AzBlendSpace1D;
import mod.azure.azurelib.common.animation.pose.AzBoneConstraints;
import mod.azure.azurelib.common.animation.pose.ik.AzIkChain;
import mod.azure.azurelib.common.animation.pose.ik.AzIkTargets;
import mod.azure.azurelib.common.animation.pose.ik.AzLookAt;
import mod.azure.azurelib.common.animation.pose.secondary.AzSpringBone;
import mod.azure.azurelib.common.animation.primitive.AzBakedAnimation;
import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.common.hitbox.AzHitbox;
import mod.azure.azurelib.common.hitbox.AzHitboxHit;
import mod.azure.azurelib.common.hitbox.AzHitboxHolder;
import mod.azure.azurelib.common.hitbox.AzHitboxSet;
import mod.azure.azurelib.common.hitbox.AzHitboxes;
import mod.azure.azurelib.common.network.packet.AzHitboxAttackPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxInteractPacket;
import mod.azure.azurelib.common.network.packet.AzHitboxPosePacket;
import mod.azure.azurelib.common.platform.Services;
import mod.azure.azurelib.common.render.entity.AzEntityRenderer;
import mod.azure.azurelib.common.socket.AzAttachment;
import mod.azure.azurelib.common.socket.AzAttachmentLayer;
import mod.azure.azurelib.common.socket.AzBoneSocket;
import mod.azure.azurelib.common.socket.AzBoneSockets;
import mod.azure.azurelib.core.molang.MolangParser;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.model.AzCube;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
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
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_811;

public final class HostDemo {

	private HostDemo() {
	}

	public static void main(String[] args) throws Exception {
		// In the game the world class is abstract and is never built with new; here a world is
		// made directly from a single flag.
		class_1937 world = new class_1937(false);
		var swords = class_6862.method_40092(class_7924.field_41197, new class_2960("minecraft", "swords"));
		// In the game a registry entry is added through the static Registry.register, and an item
		// is built from Item.Settings rather than from a tag; here the registry and the item take
		// these directly.
		var sword = class_7923.field_41178.register(new class_2960("minecraft", "iron_sword"), new class_1792(swords));
		var stick = class_7923.field_41178.register(new class_2960("minecraft", "stick"), new class_1792());

		// Unlike the game's spawnEntity, which returns a boolean, addEntity here returns the
		// entity it added. The game's server player also needs the server and a profile, not just
		// a world and a name.
		var player = world.addEntity(new class_3222(world, "Steve"));
		player.setPos(2, 64, 0);
		player.equipStack(class_1304.field_6173, new class_1799(sword));
		// The game's LivingEntity is abstract and its entity types come from EntityType.Builder;
		// here both are built directly from their constructors.
		var golem = world.addEntity(new class_1309(new class_1299(new class_2960("demo", "golem"), "Golem", 1.4F, 2.7F, 10), world));
		golem.setPos(0, 64, 0);
		golem.equipStack(class_1304.field_6173, new class_1799(stick));
		world.tick();

		AzureLib.initialize();
		System.out.println(AzureLib.MOD_ID + " started; evaluating against " + golem + " near " + player);

		var previous = MolangQueryContext.push(new AzMolangQueryContext(golem));
		try {
			for (String expression : new String[] {
				"t.a = 2; t.b = t.a * 3 + 1; return t.b;",
				"v.speed ?? 5",
				"q.is_name_any('Steve', 'Golem')",
				"q.get_equipped_item_name(0)",
				"q.is_item_name_any('mainhand', 0, 'minecraft:stick')",
				"q.equipped_item_any_tag('mainhand', '#minecraft:swords')",
				"q.get_nearby_entities(5)",
				"t.e = q.get_nearby_entities_except_self(5); return t.e[0]->q.equipped_item_any_tag('mainhand', '#minecraft:swords');",
			}) {
				var slot = new MolangSlot();
				MolangSlot.evaluate(MolangParser.INSTANCE.parse(expression), slot);
				System.out.println(expression + "  =>  " + (slot.isObject() ? slot.object() : slot.number()));
			}
		} finally {
			MolangQueryContext.restore(previous);
		}

		animate(world, golem, player);
		hitboxes(world, player);
		play(world, player);
	}

	/// Gives the golem a model and an animator: a walk/run blend space, an arm reaching for the player,
	/// a head looking at them within a constraint and a springy tail; animates a few frames while it
	/// speeds up and walks, printing the blend weights and some bone rotations.
	private static void animate(class_1937 world, class_1309 golem, class_1657 player) {
		var body = new AzBone(null, "body", 0, 12, 0, 0, 0, 0);
		body.getCubes().add(AzCube.box(-4, 12, -2, 8, 12, 4));
		new AzBone(body, "head", 0, 24, 0, 0, 0, 0);
		new AzBone(new AzBone(new AzBone(body, "arm", -5, 22, 0, 0, 0, 0), "forearm", -5, 16, 0, 0, 0, 0), "hand", -5, 10, 0, 0, 0, 0);
		new AzBone(body, "tail", 0, 12, 2, 0, 0, 0);

		var animator = new AzAnimator<Object, class_1309>();
		animator.context().boneCache().setActiveModel(new AzBakedModel(List.of(body)));
		animator.addAnimations(
			AzBakedAnimation.builder("walk", 20).rotation("body", 0, 0, 0, -4).rotation("body", 10, 0, 0, 4).rotation("body", 20, 0, 0, -4).build(),
			AzBakedAnimation.builder("run", 10).rotation("body", 0, 15, 0, -10).rotation("body", 5, 15, 0, 10).rotation("body", 10, 15, 0, -10).build());
		var locomotion = AzBlendSpace1D.<class_1309>builder(animator, "locomotion").sample(0, "walk").sample(1, "run").build();
		locomotion.addTo(animator.getAnimationControllerContainer());
		animator.context().poseLayer()
			.add(AzIkChain.<class_1309>builder("arm", "forearm", "hand").target(AzIkTargets.entityEyes(entity -> player)).build())
			.add(AzLookAt.<class_1309>builder("head").target(AzIkTargets.entityEyes(entity -> player)).build())
			.add(AzBoneConstraints.modifier(AzBoneConstraints.limit("head", -20, 20, -45, 45, 0, 0)))
			.add(AzSpringBone.<class_1309>chain("tail").tip(0, 0, 8).gravity(0.05f).build());
		golem.azurelib$setAnimator(animator);

		for (int frame = 0; frame <= 4; frame++) {
			world.tick();
			golem.setPos(0, 64, frame * 0.15);
			locomotion.setInput(frame / 4.0);
			AzAnimatorAccessor.<Object, class_1309>getOrNull(golem).animate(golem, 0.5F);
			System.out.printf("frame %d: speed %.2f, weights %s, body %s, head %s, arm %s, tail %s%n", frame, locomotion.input(),
				Arrays.toString(locomotion.weights()), degrees(animator, "body"), degrees(animator, "head"), degrees(animator, "arm"), degrees(animator, "tail"));
		}
	}

	private static String degrees(AzAnimator<?, ?> animator, String name) {
		var bone = animator.context().boneCache().getBakedModel().getBoneOrNull(name);
		return String.format("(%.1f, %.1f, %.1f)", Math.toDegrees(bone.getRotX()), Math.toDegrees(bone.getRotY()), Math.toDegrees(bone.getRotZ()));
	}

	/// A hitbox holder: a body, a head taking double damage and a saddle to use.
	private static final class Knight extends class_1309 implements AzHitboxHolder {

		private static final class_1299 TYPE = new class_1299(new class_2960("demo", "knight"), "Knight", 1.4F, 2.7F, 10);
		private static final AzHitboxSet HITBOXES = AzHitboxSet.builder().add("body")
			.add("head", b -> b.damageMultiplier(2)).add("saddle", "body", b -> b.interact().size(4).offset(0, 0, -8)).build();

		Knight(class_1937 world) {
			super(TYPE, world);
		}

		@Override
		public AzHitboxSet getHitboxSet() {
			return HITBOXES;
		}

		@Override
		public void onHitboxDamaged(AzHitboxHit hit, class_1282 source, float amount) {
			System.out.println("  " + hit.name() + " took " + amount + " from " + source.method_5526() + ", health " + health);
		}

		@Override
		public class_1269 onHitboxInteract(AzHitboxHit hit, class_1657 player, class_1268 hand) {
			System.out.println("  " + player + " uses the " + hit.name());
			return class_1269.SUCCESS;
		}
	}

	/// Hitboxes on the server: the client's pose report, then the player's pick, attack, use and
	/// arrow, each claim sent as the client hooks send it.
	private static void hitboxes(class_1937 world, class_3222 player) {
		var knight = world.addEntity(new Knight(world));
		knight.setPos(0, 64, 20);
		player.setPos(0, 64, 17.5);
		// Unlike the game's client connection, this one only carries the server-side player, which
		// InProcessNetworkHelper passes to each packet handler.
		class_310.method_1551().connection = new class_310.Connection(player);
		int id = knight.method_5628();
		Services.NETWORK.sendToServer(new AzHitboxPosePacket(id, knight.field_6283, new boolean[] {true, true, true}, new float[] {
			0, 1, 0, 0.5F, 1, 0.5F, 0, 0, 0, 1,
			0, 2.4F, 0, 0.3F, 0.3F, 0.3F, 0, 0, 0, 1,
			0, 1.5F, -0.9F, 0.3F, 0.3F, 0.3F, 0, 0, 0, 1}));
		System.out.println("hitboxes of " + knight + ": " + AzHitboxes.getActiveHitboxes(knight).stream().map(AzHitboxHit::name).toList());
		var picked = player.pickEntity();
		System.out.println(player + " looks at " + picked.method_17782() + " at " + picked.method_17784());

		System.out.println("attack on the head:");
		// Here sendToServer runs the registered handler at once on this thread, unlike the game,
		// where a packet reaches the server later. So the handler for this packet has already run
		// when player.attack is called.
		Services.NETWORK.sendToServer(new AzHitboxAttackPacket(id, 1));
		player.attack(knight);
		System.out.println("use on the saddle: " + useOn(knight, player, 2));
		System.out.println("use on the body: " + useOn(knight, player, 0));

		System.out.println("arrow at the head:");
		// The game's ProjectileEntity is abstract and keeps its velocity private behind
		// setVelocity; here a projectile is built directly, and its velocity is a public field.
		var arrow = world.addEntity(new class_1676(world, player, 3));
		arrow.setPos(0, 66.5, 16.5);
		arrow.velocity = new class_243(0, 0, 4);
		world.tick();
		System.out.println("  recorded hit: " + AzHitboxes.getLastHit(knight).name() + " at " + AzHitboxes.getLastHit(knight).location());
	}

	private static class_1269 useOn(class_1309 target, class_3222 player, int index) {
		Services.NETWORK.sendToServer(new AzHitboxInteractPacket(target.method_5628(), index));
		return target.interact(player, class_1268.MAIN_HAND);
	}

	/// The client's part: a client world with copies of the player and a knight, drawn by an entity renderer
	/// (walk/run blend space, head looking at the player, the player's sword at a hand socket); rendering
	/// reports the hitboxes, then the player attacks, uses and shoots the knight.
	private static void play(class_1937 server, class_3222 serverPlayer) {
		var mc = class_310.method_1551();
		var client = new class_638();
		var player = client.addEntity(new class_1657(client, "Steve"));
		player.setId(serverPlayer.method_5628());
		var serverKnight = server.addEntity(new Knight(server));
		var knight = client.addEntity(new Knight(client));
		knight.setId(serverKnight.method_5628());
		mc.field_1687 = client;
		mc.field_1724 = player;
		mc.field_1773.method_19418().position = new class_243(10, 65, 6);

		var body = new AzBone(null, "body", 0, 8, 0, 0, 0, 0);
		body.getCubes().add(AzCube.box(-6, 8, -3, 12, 16, 6));
		new AzBone(body, "head", 0, 24, 0, 0, 0, 0).getCubes().add(AzCube.box(-4, 24, -4, 8, 8, 8));
		var hand = AzBoneSocket.bone("hand", "body").offset(7, 4, 0).build();
		var renderer = new AzEntityRenderer<Knight>(new AzBakedModel(List.of(body)), new class_1921("entity_translucent", class_293.class_5596.field_27382, true), () -> {
			var animator = new AzAnimator<UUID, Knight>();
			animator.addAnimations(AzBakedAnimation.builder("walk", 20).rotation("body", 0, 0, 0, -4).rotation("body", 10, 0, 0, 4).rotation("body", 20, 0, 0, -4).build(),
				AzBakedAnimation.builder("run", 10).rotation("body", 0, 15, 0, -10).rotation("body", 5, 15, 0, 10).rotation("body", 10, 15, 0, -10).build());
			AzBlendSpace1D.<Knight>builder(animator, "locomotion").input((k, pt) -> Math.abs(k.method_23317() - k.method_30950(0).field_1352) * 5)
				.sample(0, "walk").sample(1, "run").build().addTo(animator.getAnimationControllerContainer());
			animator.context().poseLayer().add(AzLookAt.<Knight>builder("head").target(AzIkTargets.entityEyes(k -> player)).build());
			return animator;
		}).addRenderLayer(new AzAttachmentLayer<UUID, Knight>().attach(hand, AzAttachment.item(k -> serverPlayer.method_6118(class_1304.field_6173), class_811.field_4322)));
		mc.method_1561().register(Knight.TYPE, renderer);

		var buffers = new class_4597.Recorder();
		for (int tick = 0; tick < 4; tick++) {
			for (var entity : List.of(serverKnight, knight)) {
				entity.setPos(10 + Math.min(tick, 2) * 0.1, 64, 0);
			}
			for (var entity : List.of(serverPlayer, player)) {
				entity.setPos(10.2, 64, 2.5);
				entity.setRotation(180, 0);
			}
			server.tick();
			mc.method_1574();
			mc.method_1561().render(knight, 0.5F, new class_4587(), buffers, 0xF000F0);
		}
		System.out.println("rendered " + buffers.drawn().size() + " vertices; the server holds " + AzHitboxes.getActiveHitboxes(serverKnight).stream()
			.map(hit -> hit.name() + " at " + hit.box().center()).toList());
		System.out.println("sword socket at " + AzBoneSockets.position(knight, hand, 0.5F));

		System.out.println("attack:");
		// The game's client has no attackEntity or interactEntity of its own; there, attacks and
		// uses go through its interaction manager.
		mc.attackEntity(knight);
		for (var entity : List.of(serverPlayer, player)) {
			entity.setRotation(180, 17);
		}
		System.out.println("use: " + mc.interactEntity(knight, class_1268.MAIN_HAND));
		System.out.println("arrow at the body:");
		var arrow = server.addEntity(new class_1676(server, serverPlayer, 3));
		arrow.setPos(10.2, 65, 2);
		arrow.velocity = new class_243(0, 0, -4);
		server.tick();
	}
}
