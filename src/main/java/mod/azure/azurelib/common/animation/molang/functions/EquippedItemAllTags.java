/*
 * Returns 1 only when the stack in the slot named by argument 0 carries every tag named by
 * arguments 1 onward. It stops with 0 at the first tag that is missing.
 */
package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.class_1799;

/**
 * {@code query.equipped_item_all_tags(slot, '#tag1', '#tag2', ...)} — 1.0 if the item in {@code slot} carries
 * <i>all</i> of the tags (0.0 if the slot is empty).
 */
public class EquippedItemAllTags extends AzQueryFunction {

	public EquippedItemAllTags(final IValue[] values, final String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	public int getRequiredArguments() {
		return 2; // slot + at least one tag
	}

	@Override
	protected double evaluate(final AzMolangQueryContext ctx) {
		class_1799 stack = itemIn(ctx, slotArg(0, null));
		// An unknown slot name or a missing living entity also lands here, because itemIn returns
		// the empty stack.
		if (stack.method_7960()) {
			return 0;
		}
		// A tag argument that is null or does not parse counts as missing, so it alone makes the
		// whole query return 0.
		for (int i = 1; i < args.length; i++) {
			if (!hasItemTag(stack, stringArg(i))) {
				return 0;
			}
		}
		return 1;
	}

}
