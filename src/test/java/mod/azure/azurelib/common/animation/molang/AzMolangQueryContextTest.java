/*
 * Evaluates Molang expressions through MolangParser.INSTANCE with an AzMolangQueryContext bound to
 * an entity and checks what the queries answer. Static fields register SWORD, carrying the SWORDS
 * and TOOLS tags, and the untagged SHIELD, and create the GOLEM type; each test instance makes a
 * fresh world with golem at x 0, alex at 1 and steve at 3. eval pushes the context, evaluates into
 * a slot and returns its object or number, restoring the previous context even when evaluation
 * throws. AzureLib.initialize runs once before any test.
 */
package mod.azure.azurelib.common.animation.molang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.core.molang.MolangArray;
import mod.azure.azurelib.core.molang.MolangParser;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import net.minecraft.class_1297;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AzMolangQueryContextTest {

	private static final class_6862<class_1792> SWORDS = tag("swords");
	private static final class_6862<class_1792> TOOLS = tag("tools");
	private static final class_1792 SWORD = class_7923.field_41178.register(new class_2960("test", "sword"), new class_1792(SWORDS, TOOLS));
	private static final class_1792 SHIELD = class_7923.field_41178.register(new class_2960("other", "shield"), new class_1792());
	private static final class_1299 GOLEM = new class_1299(new class_2960("test", "golem"), "Golem", 1, 2, 8);

	private final class_1937 world = new class_1937(false);
	private final class_1309 golem = spawn(new class_1309(GOLEM, world), 0);
	private final class_3222 steve = spawn(new class_3222(world, "Steve"), 3);
	private final class_3222 alex = spawn(new class_3222(world, "Alex"), 1);

	@BeforeAll
	static void start() {
		AzureLib.initialize();
	}

	private static class_6862<class_1792> tag(String path) {
		return class_6862.method_40092(class_7924.field_41197, new class_2960("test", path));
	}

	/**
	 * Puts the entity at x on the X axis, so its distance to golem at the origin is x.
	 */
	private <E extends class_1297> E spawn(E entity, double x) {
		entity.setPos(x, 0, 0);
		return world.addEntity(entity);
	}

	private static Object eval(class_1297 entity, String expression) throws Exception {
		var previous = MolangQueryContext.push(new AzMolangQueryContext(entity));
		try {
			var slot = new MolangSlot();
			MolangSlot.evaluate(MolangParser.INSTANCE.parse(expression), slot);
			return slot.isObject() ? slot.object() : slot.number();
		} finally {
			MolangQueryContext.restore(previous);
		}
	}

	@Test
	void queriesReadTheBoundEntity() throws Exception {
		golem.equipStack(class_1304.field_6173, new class_1799(SWORD));
		golem.equipStack(class_1304.field_6171, new class_1799(SHIELD));

		// Slot 0 reads the stack put in field_6173 and 'off_hand' the one in field_6171; the
		// answer is the path of the registered id.
		assertEquals("sword", eval(golem, "q.get_equipped_item_name(0)"));
		assertEquals("shield", eval(golem, "query.get_equipped_item_name('off_hand')"));
		assertEquals(1.0, eval(golem, "q.is_item_name_any('slot.weapon.offhand', 0, 'test:shield', 'other:shield')"));
		// The malformed 'bad tag' is passed over and '#test:swords' matches.
		assertEquals(1.0, eval(golem, "q.equipped_item_any_tag('mainhand', 'bad tag', '#test:swords')"));
		// Tag names work with or without the leading #.
		assertEquals(1.0, eval(golem, "q.equipped_item_all_tags(0, 'test:swords', '#test:tools')"));
		assertEquals(0.0, eval(golem, "q.equipped_item_all_tags(0, '#test:swords', '#test:shields')"));
		assertEquals(1.0, eval(golem, "q.is_name_any('Steve', 'Golem')"));
		// Radius 5 takes in golem itself at 0, alex at 1 and steve at 3, nearest first.
		assertEquals(List.of(golem, alex, steve), list(eval(golem, "q.get_nearby_entities(5)")));
		assertEquals(List.of(alex), list(eval(golem, "q.get_nearby_entities_except_self(2)")));
		assertEquals(List.of(alex, steve), list(eval(golem, "q.get_nearby_entities(5, 'minecraft:player')")));
		// Index 1 of the others within 5 is steve, and -> evaluates is_name_any with steve as the
		// bound entity.
		assertEquals(1.0, eval(golem, "t.e = q.get_nearby_entities_except_self(5); return t.e[1]->q.is_name_any('Steve');"));
	}

	@Test
	void emptySlotsUnknownNamesAndOtherContextsAnswerNothing() throws Exception {
		// A slot with nothing in it gives an empty name.
		assertEquals("", eval(golem, "q.get_equipped_item_name(1)"));
		assertEquals(0.0, eval(golem, "q.equipped_item_any_tag('mainhand', '#test:swords')"));
		golem.equipStack(class_1304.field_6173, new class_1799(SWORD));
		assertEquals(0.0, eval(golem, "q.equipped_item_any_tag('tail', '#test:swords')"));
		assertEquals(0.0, eval(golem, "q.is_item_name_any('mainhand', 0, 'Not An Id', 'test:shield')"));
		// Names compare case-sensitively: 'golem' misses 'Golem'.
		assertEquals(0.0, eval(golem, "q.is_name_any('golem')"));
		assertEquals(List.of(), list(eval(golem, "q.get_nearby_entities(5, 'Not An Id')")));
		assertEquals(List.of(), list(eval(golem, "q.get_nearby_entities(-1)")));

		// With no query context pushed, the same queries answer an empty array and 0.
		var plain = new MolangSlot();
		MolangSlot.evaluate(MolangParser.INSTANCE.parse("q.get_nearby_entities(5)"), plain);
		assertEquals(MolangArray.EMPTY, plain.object());
		assertEquals(0.0, MolangParser.INSTANCE.parse("q.is_name_any('Golem')").get());
	}

	private static List<Object> list(Object value) {
		var array = (MolangArray) value;
		return java.util.stream.IntStream.range(0, array.size()).mapToObj(array::get).toList();
	}
}
