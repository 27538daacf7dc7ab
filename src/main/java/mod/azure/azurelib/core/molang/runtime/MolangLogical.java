package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.Constant;
import mod.azure.azurelib.core.math.IValue;

/// `&&`/`||`: evaluate to 1 or 0 with short-circuit evaluation of the right operand.
public final class MolangLogical implements IValue {

	private final boolean isAnd;
	private IValue left;
	private IValue right;

	private MolangLogical(boolean isAnd, IValue left, IValue right) {
		this.isAnd = isAnd;
		this.left = left;
		this.right = right;
	}

	/// Logical `&&`: evaluates to 0 when either operand is falsy, otherwise 1.
	public static MolangLogical and(IValue left, IValue right) {
		return new MolangLogical(true, left, right);
	}

	/// Logical `||`: evaluates to 1 when either operand is truthy, otherwise 0.
	public static MolangLogical or(IValue left, IValue right) {
		return new MolangLogical(false, left, right);
	}

	@Override
	public double get() {
		if (this.isAnd) {
			return this.left.get() != 0 && this.right.get() != 0 ? 1 : 0;
		}

		return this.left.get() != 0 || this.right.get() != 0 ? 1 : 0;
	}

	@Override
	public IValue simplify() {
		this.left = this.left.simplify();
		this.right = this.right.simplify();

		if (this.left instanceof Constant && this.right instanceof Constant) {
			return Constant.of(this.get());
		}

		return this;
	}

	@Override
	public String toString() {
		return this.left + (this.isAnd ? " && " : " || ") + this.right;
	}
}
