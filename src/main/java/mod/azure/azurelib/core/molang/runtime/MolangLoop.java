package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;

/// `loop(count, body)`: evaluates the body up to [count] times — counted once, up front, floored, clamped to
/// `[0, MAX_ITERATIONS]` with NaN meaning 0 — honoring control flow (break/continue consume their signal; return
/// propagates it).
public final class MolangLoop implements IValue {

	/// The upper bound on iterations of a single loop evaluation.
	public static final int MAX_ITERATIONS = 1024;

	private IValue count;
	private IValue body;
	private final MolangFrame frame;

	public MolangLoop(IValue count, IValue body, MolangFrame frame) {
		this.count = count;
		this.body = body;
		this.frame = frame;
	}

	@Override
	public double get() {
		var raw = this.count.get();
		var iterations = Double.isNaN(raw) ? 0 : (int) Math.min(MAX_ITERATIONS, Math.max(0, Math.floor(raw)));

		for (var i = 0; i < iterations; i++) {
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
		this.count = this.count.simplify();
		this.body = this.body.simplify();
		return this;
	}

	@Override
	public String toString() {
		return "loop(" + this.count + ", " + this.body + ")";
	}
}
