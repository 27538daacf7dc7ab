/*
 * Wraps one fixed double as an expression node; the compiler's Binary folding checks for this type
 * to tell that both operands are constant.
 */
package mod.azure.azurelib.core.math;

/// A fixed number.
public final class Constant implements IValue {

	private final double value;

	private Constant(double value) {
		this.value = value;
	}

	public static Constant of(double value) {
		return new Constant(value);
	}

	@Override
	public double get() {
		return this.value;
	}

	@Override
	public String toString() {
		return Double.toString(this.value);
	}
}
