/*
 * Compares the bound entity's name, as a string, with each argument. It returns 1 on the first
 * exact match, or 0 if none match or no entity is bound.
 */
package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;

import net.minecraft.class_1297;

/**
 * {@code query.is_name_any(name1, name2, ...)} — 1.0 if the bound entity's name equals any of the given
 * strings.
 */
public class IsNameAny extends AzQueryFunction {

	public IsNameAny(final IValue[] values, final String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	public int getRequiredArguments() {
		return 1; // at least one name
	}

	@Override
	protected double evaluate(final AzMolangQueryContext ctx) {
		class_1297 entity = ctx.entity();
		if (entity == null) {
			return 0;
		}
		String name = entity.method_5477().getString();
		// The loop starts at index 0 because every argument is a candidate name.
		for (int i = 0; i < args.length; i++) {
			// String.equals is case-sensitive and never equals a null argument, so "zombie" does
			// not match "Zombie", and a null argument matches nothing.
			if (name.equals(stringArg(i))) {
				return 1;
			}
		}
		return 0;
	}

}
