package mod.azure.azurelib.core.math;

/// A compiled expression node that evaluates to a number.
public interface IValue {

	double get();

	/// Returns an equivalent, possibly folded, node; the default keeps this one.
	default IValue simplify() {
		return this;
	}
}
