package mod.azure.azurelib.core.molang.runtime;

import java.util.List;
import java.util.StringJoiner;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.expressions.MolangLocalVariable;

/// The root program: resets its local variables and the frame's signal, evaluates each statement in order until a
/// signal is raised, and yields the last statement's value (or the returned value after a `return`). Objects held by
/// the locals are released at the end of every evaluation.
public final class MolangProgram implements IValue {

	private final IValue[] statements;
	private final MolangLocalVariable[] locals;
	private final MolangFrame frame;

	public MolangProgram(List<IValue> statements, List<MolangLocalVariable> locals, MolangFrame frame) {
		this.statements = statements.toArray(IValue[]::new);
		this.locals = locals.toArray(MolangLocalVariable[]::new);
		this.frame = frame;
	}

	@Override
	public double get() {
		for (var local : this.locals) {
			local.reset();
		}

		this.frame.signal = MolangFrame.NONE;

		var value = 0D;

		for (var statement : this.statements) {
			value = statement.get();

			if (this.frame.signal != MolangFrame.NONE) {
				break;
			}
		}

		if (this.frame.signal == MolangFrame.RETURN) {
			value = this.frame.returnValue;
		}

		// Clear any leftover signal and release held objects so they do not outlive this evaluation
		this.frame.signal = MolangFrame.NONE;

		for (var local : this.locals) {
			local.releaseObject();
		}

		return value;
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
		var builder = new StringJoiner("; ");

		for (var statement : this.statements) {
			builder.add(statement.toString());
		}

		return builder.toString();
	}
}
