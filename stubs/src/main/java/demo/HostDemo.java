// Host demo: plays the game's part. It sets up a world with a player and an entity, starts the
// mod as the loader would, and evaluates Molang expressions and entity queries against the entity.
package demo;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.molang.MolangParser;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class HostDemo {

	private HostDemo() {
	}

	public static void main(String[] args) throws Exception {
		class_1937 world = new class_1937(false);
		var swords = class_6862.method_40092(class_7924.field_41197, new class_2960("minecraft", "swords"));
		var sword = class_7923.field_41178.register(new class_2960("minecraft", "iron_sword"), new class_1792(swords));
		var stick = class_7923.field_41178.register(new class_2960("minecraft", "stick"), new class_1792());

		var player = world.addEntity(new class_3222(world, "Steve"));
		player.setPos(2, 64, 0);
		player.equipStack(class_1304.field_6173, new class_1799(sword));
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
	}
}
