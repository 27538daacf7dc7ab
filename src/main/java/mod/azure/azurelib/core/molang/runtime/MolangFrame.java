package mod.azure.azurelib.core.molang.runtime;

/// The control-flow state of one evaluation frame: evaluating a `return`/`break`/`continue` raises a [signal] that
/// enclosing blocks and loops honor instead of evaluating their remaining statements. A `return` also stores its
/// value in [returnValue].
public final class MolangFrame {

	public static final int NONE = 0;
	public static final int RETURN = 1;
	public static final int BREAK = 2;
	public static final int CONTINUE = 3;

	int signal = NONE;
	double returnValue;

	public boolean isUnwinding() {
		return this.signal != NONE;
	}
}
