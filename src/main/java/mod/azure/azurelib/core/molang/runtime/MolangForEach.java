package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangArray;
import mod.azure.azurelib.core.molang.expressions.MolangObjectVariable;

/// `for_each(variable, array, body)`: iterates the array (up to {@link MolangLoop#MAX_ITERATIONS} elements), binding
/// each element to [variable] before evaluating [body], handling break/continue like {@link MolangLoop} and honoring
/// returns by ending the loop while leaving the signal for the enclosing block. A non-array yields no iterations.
public final class MolangForEach implements IValue {

	private final MolangObjectVariable variable;
	private IValue array;
	private IValue body;
	private final MolangFrame frame;

	private final MolangSlot arraySlot = new MolangSlot();

	public MolangForEach(MolangObjectVariable variable, IValue array, IValue body, MolangFrame frame) {
		this.variable = variable;
		this.array = array;
		this.body = body;
		this.frame = frame;
	}

	@Override
	public double get() {
		MolangSlot.evaluate(this.array, this.arraySlot);

		var array = this.arraySlot.array();
		this.arraySlot.clear();

		if (array == null) {
			return 0;
		}

		var count = Math.min(array.size(), MolangLoop.MAX_ITERATIONS);

		for (var i = 0; i < count; i++) {
			this.variable.setObject(array.get(i));
			this.body.get();

			if (this.frame.signal == MolangFrame.BREAK) {
				this.frame.signal = MolangFrame.NONE;
				break;
			}

			if (this.frame.signal == MolangFrame.CONTINUE) {
				this.frame.signal = MolangFrame.NONE;
				continue;
			}

			if (this.frame.signal == MolangFrame.RETURN) {
				return 0;// propagate the return signal to the enclosing block
			}
		}

		return 0;
	}

	@Override
	public IValue simplify() {
		this.array = this.array.simplify();
		this.body = this.body.simplify();
		return this;
	}

	@Override
	public String toString() {
		return "for_each(" + this.variable + ", " + this.array + ", " + this.body + ")";
	}
}
