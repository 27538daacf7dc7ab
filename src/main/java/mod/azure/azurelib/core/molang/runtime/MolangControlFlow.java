package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;

/// `return`/`break`/`continue`: evaluates the optional value expression and raises the frame's signal, which the
/// enclosing blocks and loops honor. The signal and value are written to the frame only if no signal is already
/// raised.
public final class MolangControlFlow implements IValue {

	private final int signal;
	private IValue value;
	private final MolangFrame frame;

	private MolangControlFlow(int signal, IValue value, MolangFrame frame) {
		this.signal = signal;
		this.value = value;
		this.frame = frame;
	}

	public static MolangControlFlow returning(IValue value, MolangFrame frame) {
		return new MolangControlFlow(MolangFrame.RETURN, value, frame);
	}

	public static MolangControlFlow breaking(MolangFrame frame) {
		return new MolangControlFlow(MolangFrame.BREAK, null, frame);
	}

	public static MolangControlFlow continuing(MolangFrame frame) {
		return new MolangControlFlow(MolangFrame.CONTINUE, null, frame);
	}

	@Override
	public double get() {
		var value = this.value == null ? 0 : this.value.get();

		if (this.frame.signal == MolangFrame.NONE) {
			this.frame.signal = this.signal;
			this.frame.returnValue = value;
		}

		return value;
	}

	@Override
	public IValue simplify() {
		if (this.value != null) {
			this.value = this.value.simplify();
		}

		return this;
	}

	@Override
	public String toString() {
		return switch (this.signal) {
			case MolangFrame.RETURN -> "return " + this.value;
			case MolangFrame.BREAK -> "break";
			default -> "continue";
		};
	}
}
