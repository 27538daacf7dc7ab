package mod.azure.azurelib.core.math.functions;

import mod.azure.azurelib.core.math.IValue;

/// A named function call over compiled argument nodes.
public abstract class Function implements IValue {

	protected IValue[] args;
	protected String name;

	/// @throws Exception when fewer than [#getRequiredArguments()] arguments are given
	public Function(IValue[] values, String name) throws Exception {
		if (values.length < this.getRequiredArguments()) {
			throw new IllegalArgumentException(name + " needs at least " + this.getRequiredArguments()
					+ " argument(s), got " + values.length);
		}

		this.args = values;
		this.name = name;
	}

	/// The fewest arguments a call must pass.
	public int getRequiredArguments() {
		return 0;
	}

	/// The numeric value of argument [index], or 0 when there is no such argument.
	public double getArg(int index) {
		return index < 0 || index >= this.args.length ? 0 : this.args[index].get();
	}

	public String getName() {
		return this.name;
	}

	@Override
	public IValue simplify() {
		for (var i = 0; i < this.args.length; i++) {
			this.args[i] = this.args[i].simplify();
		}

		return this;
	}

	@Override
	public String toString() {
		var builder = new StringBuilder(this.name).append('(');

		for (var i = 0; i < this.args.length; i++) {
			builder.append(i == 0 ? "" : ", ").append(this.args[i]);
		}

		return builder.append(')').toString();
	}
}
