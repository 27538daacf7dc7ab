package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangArray;

/// `[index]`: resolves the target to a {@link MolangArray} and reads with its wrapping index rule; a non-array or
/// empty target yields 0. The index expression is always evaluated, preserving its side effects.
public final class MolangIndex implements MolangObjectValue {

	private IValue target;
	private IValue index;

	private final MolangSlot targetSlot = new MolangSlot();
	private final MolangSlot result = new MolangSlot();

	public MolangIndex(IValue target, IValue index) {
		this.target = target;
		this.index = index;
	}

	@Override
	public void evaluate(MolangSlot out) {
		MolangSlot.evaluate(this.target, this.targetSlot);

		var array = this.targetSlot.array();
		this.targetSlot.clear();

		if (array == null || array.isEmpty()) {
			this.index.get();// evaluate for the side effects, indexing nothing
			out.setNumber(0);
		} else {
			out.setObject(array.getWrapped(this.index.get()));
		}
	}

	@Override
	public double get() {
		this.evaluate(this.result);
		var value = this.result.number();

		this.result.clear();
		return value;
	}

	@Override
	public IValue simplify() {
		this.target = this.target.simplify();
		this.index = this.index.simplify();
		return this;
	}

	@Override
	public String toString() {
		return this.target + "[" + this.index + "]";
	}
}
