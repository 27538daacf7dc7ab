package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.Constant;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.math.Operation;

/// `==`/`!=`: defined for any operands as value equality ({@link Object#equals(Object)} for objects such as
/// strings). Number-vs-object comparisons are false rather than erroring.
public final class MolangEquality implements IValue {

	/// The semantics of `==`: two numbers compare via `Operation.equals`, two objects by identity or
	/// {@link Object#equals(Object)}, a number and an object are never equal.
	public static boolean equal(MolangSlot a, MolangSlot b) {
		var objectA = a.object();
		var objectB = b.object();

		if (objectA == null && objectB == null) {
			return Operation.equals(a.number(), b.number());
		}

		if (objectA == null || objectB == null) {
			return false;
		}

		return objectA == objectB || objectA.equals(objectB);
	}

	private IValue left;
	private IValue right;
	private final boolean negated;

	private final MolangSlot leftSlot = new MolangSlot();
	private final MolangSlot rightSlot = new MolangSlot();

	public MolangEquality(IValue left, IValue right, boolean negated) {
		this.left = left;
		this.right = right;
		this.negated = negated;
	}

	@Override
	public double get() {
		MolangSlot.evaluate(this.left, this.leftSlot);
		MolangSlot.evaluate(this.right, this.rightSlot);

		var equal = equal(this.leftSlot, this.rightSlot);

		this.leftSlot.clear();
		this.rightSlot.clear();
		return equal != this.negated ? 1 : 0;
	}

	@Override
	public IValue simplify() {
		this.left = this.left.simplify();
		this.right = this.right.simplify();

		// Folds to a constant only when both operands are constants or string literals
		var foldable = (this.left instanceof Constant || this.left instanceof MolangString)
				&& (this.right instanceof Constant || this.right instanceof MolangString);

		return foldable ? Constant.of(this.get()) : this;
	}

	@Override
	public String toString() {
		return this.left + (this.negated ? " != " : " == ") + this.right;
	}
}
