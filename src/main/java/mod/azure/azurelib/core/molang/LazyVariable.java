package mod.azure.azurelib.core.molang;

import java.util.function.DoubleSupplier;

import mod.azure.azurelib.core.math.Variable;

/// A variable whose value is either stored or read from a supplier on every [#get()].
public class LazyVariable extends Variable {

	private DoubleSupplier supplier;

	public LazyVariable(String name, double value) {
		super(name, value);
	}

	public LazyVariable(String name, DoubleSupplier supplier) {
		super(name, 0);
		this.supplier = supplier;
	}

	@Override
	public double get() {
		return this.supplier == null ? super.get() : this.supplier.getAsDouble();
	}

	/// Stores [value], dropping any supplier.
	@Override
	public void set(double value) {
		this.supplier = null;
		super.set(value);
	}

	public void set(DoubleSupplier supplier) {
		this.supplier = supplier;
	}
}
