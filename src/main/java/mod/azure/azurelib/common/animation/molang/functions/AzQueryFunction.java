/*
 * Base for query functions that only make sense against an AzMolangQueryContext. The final
 * evaluate(MolangQueryContext) narrows the context and returns 0 for any other kind, so subclasses
 * implement only the AzMolangQueryContext overload. It also supplies argument helpers: slotArg
 * decodes a slot argument, itemIn fetches the stack in that slot, and isItemNamed and hasItemTag
 * test the stack against an id or tag string. The scratch slot and the tag cache are per-instance
 * mutable state and are reused across calls without synchronization.
 */
package mod.azure.azurelib.common.animation.molang.functions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.functions.query.ContextQueryFunction;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Base for AzLib-bound query functions ({@code query.get_equipped_item_name}, {@code query.is_name_any},
 * {@code query.get_nearby_entities}, ...). Only evaluates against an {@link AzMolangQueryContext}, and adds the
 * argument helpers shared by the equipped-item / slot queries.
 */
public abstract class AzQueryFunction extends ContextQueryFunction {

	/** Scratch slot for reading compiled args without per-call allocation. */
	private final MolangSlot scratch = new MolangSlot();

	/** Cache of parsed item-tag keys by tag name, avoiding re-parsing on every call. */
	private final Map<String, class_6862<class_1792>> tagCache = new HashMap<>();

	protected AzQueryFunction(final IValue[] values, final String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	protected final double evaluate(final MolangQueryContext ctx) {
		// Any non-AzLib context gives every subclass a numeric result of 0, which the
		// equipped-item and name queries use as false.
		return ctx instanceof AzMolangQueryContext az ? evaluate(az) : 0;
	}

	/** Evaluates against the AzLib-bound context; any other context yields 0. */
	protected abstract double evaluate(AzMolangQueryContext ctx);

	/**
	 * Reads argument {@code i} as a body-slot string, e.g. {@code "slot.weapon.mainhand"}, or {@code null} for an
	 * unknown name. A numeric argument is read as a hand index (1 = offhand, otherwise main hand).
	 */
	@Nullable
	protected class_1304 slotArg(final int i, @Nullable final class_1304 fallback) {
		// A missing argument returns the caller's fallback. The tag and item-name queries pass
		// null, so itemIn yields an empty stack and the query answers 0.
		if (i >= args.length) {
			return fallback;
		}
		// argInto fills the reused scratch slot, and clear() empties it right after both values
		// are read, so the next call starts from an empty slot.
		argInto(i, scratch);
		String name = scratch.string();
		double num = scratch.number();
		scratch.clear();
		// With no string, the argument is taken as a number truncated to int. So 1.7 becomes 1 and
		// picks the offhand, while 0, 2 or -1 all pick the main hand.
		if (name == null) {
			return (int) num == OFF_HAND ? class_1304.field_6171 : class_1304.field_6173;
		}
		// Matching ignores case through Locale.ROOT, so "SLOT.WEAPON.MAINHAND" and "MainHand" both
		// reach the main-hand case. Any unlisted string returns null, not the fallback.
		return switch (name.toLowerCase(Locale.ROOT)) {
			case "slot.weapon.mainhand", "mainhand", "main_hand" -> class_1304.field_6173;
			case "slot.weapon.offhand", "offhand", "off_hand" -> class_1304.field_6171;
			case "slot.armor.head", "head" -> class_1304.field_6169;
			case "slot.armor.chest", "chest" -> class_1304.field_6174;
			case "slot.armor.legs", "legs" -> class_1304.field_6172;
			case "slot.armor.feet", "feet" -> class_1304.field_6166;
			case "slot.armor.body", "body" -> class_1304.field_48824;
			default -> null;
		};
	}

	/** The item currently in the given {@code slot} of the bound living entity, or empty. */
	protected static class_1799 itemIn(final AzMolangQueryContext ctx, @Nullable final class_1304 slot) {
		class_1309 living = ctx.livingEntity();
		// A context with no living entity, or a null slot, yields the shared empty stack instead
		// of null, so callers only need an emptiness test.
		return living == null || slot == null ? class_1799.field_8037 : living.method_6118(slot);
	}

	/** Whether {@code stack}'s registry id equals {@code name} (a namespaced id, e.g. {@code minecraft:stick}). */
	protected static boolean isItemNamed(final class_1799 stack, @Nullable final String name) {
		if (stack.method_7960() || name == null) {
			return false;
		}
		// An unparseable name gives null here, and the method returns false instead of throwing.
		// Otherwise the full namespaced id is compared with the item's registry id.
		class_2960 want = class_2960.method_12829(name);
		return want != null && want.equals(class_7923.field_41178.method_10221(stack.method_7909()));
	}

	/**
	 * Whether {@code stack} carries the item tag named by {@code tagName} (a string, optionally {@code #}-prefixed,
	 * e.g. {@code "#minecraft:swords"}). The parsed tag key is cached by name.
	 */
	protected boolean hasItemTag(final class_1799 stack, @Nullable final String tagName) {
		if (stack.method_7960() || tagName == null) {
			return false;
		}
		// A failed parse maps to null, and HashMap.computeIfAbsent stores nothing for a null
		// result, so an unparseable name is parsed again on every call.
		class_6862<class_1792> tag = tagCache.computeIfAbsent(tagName, k -> {
			// A leading # is stripped, so "#minecraft:swords" and "minecraft:swords" resolve to
			// the same tag key, although they are cached as separate entries.
			class_2960 id = class_2960.method_12829(k.startsWith("#") ? k.substring(1) : k);
			return id == null ? null : class_6862.method_40092(class_7924.field_41197, id);
		});
		return tag != null && stack.method_31573(tag);
	}
}
