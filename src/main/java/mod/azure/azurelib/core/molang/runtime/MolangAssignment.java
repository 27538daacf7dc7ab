package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.math.Variable;
import mod.azure.azurelib.core.molang.expressions.MolangObjectVariable;

/// An assignment compiled to a bound slot write: a numeric result is stored in the target {@link Variable}, an object
/// result in the target's object slot when it is a {@link MolangObjectVariable}, otherwise the target is set to 0.
public final class MolangAssignment implements MolangObjectValue {

	private final Variable target;
	private IValue value;

	private final MolangSlot slot = new MolangSlot();

	public MolangAssignment(Variable target, IValue value) {
		this.target = target;
		this.value = value;
	}

	@Override
	public double get() {
		if (this.value instanceof MolangObjectValue) {
			this.evaluate(this.slot);
			var number = this.slot.number();

			this.slot.clear();
			return number;
		}

		var number = this.value.get();

		this.target.set(number);
		return number;
	}

	@Override
	public void evaluate(MolangSlot out) {
		MolangSlot.evaluate(this.value, out);

		if (!out.isObject()) {
			this.target.set(out.number());
		} else if (this.target instanceof MolangObjectVariable object) {
			object.setObject(out.object());
		} else {
			this.target.set(0);
		}
	}

	@Override
	public IValue simplify() {
		this.value = this.value.simplify();
		return this;
	}

	public Variable target() {
		return this.target;
	}

	@Override
	public String toString() {
		return this.target.getName() + " = " + this.value;
	}
}
