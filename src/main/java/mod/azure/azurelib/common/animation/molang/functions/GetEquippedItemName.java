/*
 * Produces a string, not a number. evaluate(MolangSlot) writes the path part of the held item's
 * registry id into the output slot, while the numeric evaluate is fixed at 0. It reads the active
 * context itself through MolangQueryContext.current() and writes an empty string outside an AzLib
 * context.
 */
package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangObjectValue;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * Returns the registry path (without namespace) of the item in the given hand slot, or {@code ""} if empty/absent
 * ({@code hand}: 0 = main, 1 = offhand).
 */
public class GetEquippedItemName extends AzQueryFunction implements MolangObjectValue {

	public GetEquippedItemName(final IValue[] values, final String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	protected double evaluate(final AzMolangQueryContext ctx) {
		return 0; // this function returns a string; see evaluate(MolangSlot) below
	}

	@Override
	public void evaluate(final MolangSlot out) {
		if (!(MolangQueryContext.current() instanceof AzMolangQueryContext ctx)) {
			out.setObject("");
			return;
		}
		// Only hand 0 (main hand) and hand 1 (offhand) are accepted. Any other value gives a null
		// slot, which itemIn turns into an empty stack, so the result is "".
		int hand = handArg(0, MAIN_HAND);
		class_1304 slot = hand == OFF_HAND ? class_1304.field_6171 : hand == MAIN_HAND ? class_1304.field_6173 : null;
		class_1799 stack = itemIn(ctx, slot);
		// Only the path is kept, so an id of minecraft:stick yields "stick". Items from different
		// namespaces that share a path therefore give the same result.
		out.setObject(stack.method_7960() ? "" : class_7923.field_41178.method_10221(stack.method_7909()).method_12832());
	}

}
