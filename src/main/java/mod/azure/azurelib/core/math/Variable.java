/*
 * Holds a named, mutable double as an expression node; toString gives the name rather than the
 * value, so printed expressions show which variable is read.
 */
package mod.azure.azurelib.core.math;

/// A named, writable number.
public class Variable implements IValue {

	private final String name;
	private double value;

	public Variable(String name, double value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public double get() {
		return this.value;
	}

	public void set(double value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
