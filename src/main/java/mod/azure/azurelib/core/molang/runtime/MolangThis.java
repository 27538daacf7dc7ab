package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;

/// The `this` keyword: the current query context's `this` value, resolved at evaluation time.
public final class MolangThis implements IValue {

	public static final MolangThis INSTANCE = new MolangThis();

	private MolangThis() {
	}

	@Override
	public double get() {
		return MolangQueryContext.current().thisValue();
	}

	@Override
	public String toString() {
		return "this";
	}
}
