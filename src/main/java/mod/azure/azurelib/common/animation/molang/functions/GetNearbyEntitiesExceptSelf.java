/*
 * Runs the same entity search as GetNearbyEntities, differing only in the final flag passed to
 * nearbyEntities. Here that flag is false, so the bound entity is left out of the result. The
 * array comes back through evaluate(MolangSlot), and the numeric evaluate is fixed at 0.
 */
package mod.azure.azurelib.common.animation.molang.functions;

import mod.azure.azurelib.common.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangArray;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangObjectValue;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

/**
 * {@code query.get_nearby_entities_except_self(radius, type_filter)} — as {@link GetNearbyEntities}, but excluding
 * the bound entity itself.
 */
public class GetNearbyEntitiesExceptSelf extends AzQueryFunction implements MolangObjectValue {

	public GetNearbyEntitiesExceptSelf(final IValue[] values, final String functionName) throws Exception {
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
		// MolangQueryContext.current() is consulted directly because this object path skips the
		// base class's context narrowing. Any other kind of context gets the empty array.
		if (!(MolangQueryContext.current() instanceof AzMolangQueryContext ctx)) {
			out.setObject(MolangArray.EMPTY);
			return;
		}
		// Radius comes from argument 0 and the type filter from argument 1. The required count of
		// 1 means a call may supply only the radius.
		out.setObject(ctx.nearbyEntities(getArg(0), stringArg(1), false));
	}

}
