package mod.azure.azurelib.core.molang;

import java.util.Arrays;
import java.util.List;

/// An immutable array value (numbers, strings or other objects such as entities).
public final class MolangArray {

	public static final MolangArray EMPTY = new MolangArray(List.of());

	private final Object[] values;

	public MolangArray(List<?> values) {
		this.values = values.toArray();
	}

	public int size() {
		return this.values.length;
	}

	public boolean isEmpty() {
		return this.values.length == 0;
	}

	public Object get(int index) {
		return this.values[index];
	}

	/// The element at [index] floored and wrapped into range, so -1 is the last element; null when empty.
	public Object getWrapped(double index) {
		if (this.isEmpty()) {
			return null;
		}

		return this.values[Math.floorMod((long) Math.floor(index), this.values.length)];
	}

	@Override
	public String toString() {
		return Arrays.toString(this.values);
	}
}
