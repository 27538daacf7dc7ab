/*
 * Returns a list of nearby entities as an object value. The search itself is handed to the bound
 * AzMolangQueryContext, with argument 0 as the radius and argument 1 as the type filter. The
 * numeric evaluate is fixed at 0, so callers that need the list go through evaluate(MolangSlot),
 * which reads the active context itself.
 */
package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangArray;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangObjectValue;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

/**
 * {@code query.get_nearby_entities(radius, type_filter)} — a {@link MolangArray} of the nearby entities,
 * as resolved by the bound {@link AzMolangQueryContext}; an empty array outside an AzLib context.
 */
public class GetNearbyEntities extends AzQueryFunction implements MolangObjectValue {

	public GetNearbyEntities(final IValue[] values, final String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	public int getRequiredArguments() {
		return 1; // radius
	}

	@Override
	protected double evaluate(final AzMolangQueryContext ctx) {
		return 0; // this function returns an object; see evaluate(MolangSlot) below
	}

	@Override
	public void evaluate(final MolangSlot out) {
		if (!(MolangQueryContext.current() instanceof AzMolangQueryContext ctx)) {
			// Outside an AzLib context the shared empty array is written instead of null, so
			// consumers always receive an array object.
			out.setObject(MolangArray.EMPTY);
			return;
		}
		// The trailing true keeps the bound entity in the search, whereas the except-self variant
		// passes false. Because only one argument is required, a call may supply the radius alone.
		out.setObject(ctx.nearbyEntities(getArg(0), stringArg(1), true));
	}

}
