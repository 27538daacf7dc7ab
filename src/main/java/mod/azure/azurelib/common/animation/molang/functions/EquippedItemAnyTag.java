/*
 * Returns 1 as soon as the stack in the slot named by argument 0 carries any tag named by
 * arguments 1 onward, and 0 if none match.
 */
package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.class_1799;

/**
 * {@code query.equipped_item_any_tag(slot, '#tag1', '#tag2', ...)} — 1.0 if the item in {@code slot} carries
 * <i>any</i> of the tags (0.0 if the slot is empty).
 */
public class EquippedItemAnyTag extends AzQueryFunction {

	public EquippedItemAnyTag(final IValue[] values, final String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	public int getRequiredArguments() {
		return 2; // slot + at least one tag
	}

	@Override
	protected double evaluate(final AzMolangQueryContext ctx) {
		class_1799 stack = itemIn(ctx, slotArg(0, null));
		// An unknown slot name, a missing living entity and an empty slot all arrive here as an
		// empty stack and give 0.
		if (stack.method_7960()) {
			return 0;
		}
		// Null or unparseable tag arguments simply fail to match. For ('mainhand', 'bad',
		// '#minecraft:swords'), a held sword still returns 1.
		for (int i = 1; i < args.length; i++) {
			if (hasItemTag(stack, stringArg(i))) {
				return 1;
			}
		}
		return 0;
	}

}
