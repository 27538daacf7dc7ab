package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.expressions.MolangDefinable;

/// `??`: evaluates to the [left] operand unless it is a deferred lookup that found no value, in which case the
/// [right] operand's result is produced. A left operand that is not a {@link MolangDefinable} always counts as
/// defined. The right operand is re-evaluated on each undefined left evaluation.
public final class MolangCoalesce implements MolangObjectValue {

	private IValue left;
	private IValue right;

	public MolangCoalesce(IValue left, IValue right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public double get() {
		if (this.left instanceof MolangDefinable definable && !definable.isDefined()) {
			return this.right.get();
		}

		return this.left.get();
	}

	@Override
	public void evaluate(MolangSlot out) {
		if (this.left instanceof MolangDefinable definable && !definable.isDefined()) {
			MolangSlot.evaluate(this.right, out);
		} else {
			MolangSlot.evaluate(this.left, out);
		}
	}

	@Override
	public IValue simplify() {
		this.left = this.left.simplify();
		this.right = this.right.simplify();

		// A left operand that is not definable is always defined, so the `??` dissolves into it
		return this.left instanceof MolangDefinable ? this : this.left;
	}

	@Override
	public String toString() {
		return this.left + " ?? " + this.right;
	}
}
