package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;

/// A node that can produce an object result (such as a `MolangArray` or a string), not just a number.
public interface MolangObjectValue extends IValue {

	/// Evaluates this node, writing either a number or an object into the reusable [out] slot.
	void evaluate(MolangSlot out);
}
