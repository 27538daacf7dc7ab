package mod.azure.azurelib.core.molang.runtime;

import java.util.List;
import java.util.StringJoiner;

import mod.azure.azurelib.core.math.IValue;

/// A `{ ... }` block: statements are evaluated in order and the block itself evaluates to 0. It honors control-flow
/// unwinding by skipping the rest of its statements once the frame is unwinding.
public final class MolangBlock implements IValue {

	private final IValue[] statements;
	private final MolangFrame frame;

	public MolangBlock(List<IValue> statements, MolangFrame frame) {
		this.statements = statements.toArray(IValue[]::new);
		this.frame = frame;
	}

	@Override
	public double get() {
		for (var statement : this.statements) {
			statement.get();

			if (this.frame.signal != MolangFrame.NONE) {
				break;
			}
		}

		return 0;
	}

	@Override
	public IValue simplify() {
		for (var i = 0; i < this.statements.length; i++) {
			this.statements[i] = this.statements[i].simplify();
		}

		return this;
	}

	@Override
	public String toString() {
		var builder = new StringJoiner("; ", "{", this.statements.length > 0 ? ";}" : "}");

		for (var statement : this.statements) {
			builder.add(statement.toString());
		}

		return builder.toString();
	}
}
