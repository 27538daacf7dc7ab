package mod.azure.azurelib.core.molang.runtime;

/// A string literal as an object value; numerically it evaluates to `0`.
public final class MolangString implements MolangObjectValue {

	private final String value;

	public MolangString(String value) {
		this.value = value;
	}

	/// The literal's string value.
	public String value() {
		return this.value;
	}

	@Override
	public double get() {
		return 0;
	}

	@Override
	public void evaluate(MolangSlot out) {
		out.setObject(this.value);
	}

	@Override
	public String toString() {
		return "'" + this.value + "'";
	}
}
