/*
 * Tests the stack in the slot named by argument 0 against the namespaced item ids in arguments 2
 * onward. It returns 1 on the first exact match, and argument 1 is never read.
 */
package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.class_1799;

/**
 * {@code query.is_item_name_any(slot, _, item1, item2, ...)} — 1.0 if the item in {@code slot} is named by any of
 * the given identifiers. Item names are read from the third argument on.
 */
public class IsItemNameAny extends AzQueryFunction {

	public IsItemNameAny(final IValue[] values, final String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	public int getRequiredArguments() {
		return 3; // slot, second argument, at least one item name
	}

	@Override
	protected double evaluate(final AzMolangQueryContext ctx) {
		class_1799 stack = itemIn(ctx, slotArg(0, null));
		// An unknown slot name, a missing living entity or an empty slot gives 0 before any id is
		// parsed.
		if (stack.method_7960()) {
			return 0;
		}
		// Each id is parsed and compared in full. A null or unparseable argument just fails to
		// match, and the loop moves on to the next one.
		for (int i = 2; i < args.length; i++) {
			if (isItemNamed(stack, stringArg(i))) {
				return 1;
			}
		}
		return 0;
	}

}
