package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.Constant;
import mod.azure.azurelib.core.math.IValue;

/// `?:`: evaluates [ifTrue] or [ifFalse], preserving any object in the taken branch (so `spec ? 'a' : 'b'` yields
/// a string). Only the selected branch is evaluated.
public final class MolangConditional implements MolangObjectValue {

	private IValue condition;
	private IValue ifTrue;
	private IValue ifFalse;

	public MolangConditional(IValue condition, IValue ifTrue, IValue ifFalse) {
		this.condition = condition;
		this.ifTrue = ifTrue;
		this.ifFalse = ifFalse;
	}

	@Override
	public double get() {
		return this.condition.get() != 0 ? this.ifTrue.get() : this.ifFalse.get();
	}

	@Override
	public void evaluate(MolangSlot out) {
		MolangSlot.evaluate(this.condition.get() != 0 ? this.ifTrue : this.ifFalse, out);
	}

	@Override
	public IValue simplify() {
		this.condition = this.condition.simplify();
		this.ifTrue = this.ifTrue.simplify();
		this.ifFalse = this.ifFalse.simplify();

		if (this.condition instanceof Constant) {
			return this.condition.get() != 0 ? this.ifTrue : this.ifFalse;
		}

		return this;
	}

	@Override
	public String toString() {
		return this.condition + " ? " + this.ifTrue + " : " + this.ifFalse;
	}
}
