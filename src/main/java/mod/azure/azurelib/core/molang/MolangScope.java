package mod.azure.azurelib.core.molang;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/// Slot storage for `variable.*` values (slots from [MolangParser#scopeSlot]), one per animated object. The scope
/// that compiled expressions read is the thread's current one, set with [#push] and put back with [#restore].
public final class MolangScope {

	private static final ThreadLocal<MolangScope> CURRENT = ThreadLocal.withInitial(MolangScope::new);

	private double[] numbers = new double[0];
	private Object[] objects = new Object[0];
	private boolean[] set = new boolean[0];

	public static MolangScope current() {
		return CURRENT.get();
	}

	/// Makes [scope] current and returns the previous scope, for [#restore].
	public static MolangScope push(MolangScope scope) {
		var previous = CURRENT.get();
		CURRENT.set(scope);
		return previous;
	}

	public static void restore(MolangScope previous) {
		CURRENT.set(previous);
	}

	public boolean isSet(int slot) {
		return slot < this.set.length && this.set[slot];
	}

	public double get(int slot) {
		return slot < this.numbers.length ? this.numbers[slot] : 0;
	}

	@Nullable
	public Object getObject(int slot) {
		return slot < this.objects.length ? this.objects[slot] : null;
	}

	public void set(int slot, double value) {
		this.grow(slot);
		this.numbers[slot] = value;
		this.objects[slot] = null;
		this.set[slot] = true;
	}

	/// Stores an object; a number is stored as a number and null as 0.
	public void setObject(int slot, @Nullable Object value) {
		if (value == null || value instanceof Number) {
			this.set(slot, value == null ? 0 : ((Number) value).doubleValue());
			return;
		}

		this.grow(slot);
		this.numbers[slot] = 0;
		this.objects[slot] = value;
		this.set[slot] = true;
	}

	private void grow(int slot) {
		if (slot >= this.set.length) {
			var length = Math.max(slot + 1, this.set.length * 2);
			this.numbers = Arrays.copyOf(this.numbers, length);
			this.objects = Arrays.copyOf(this.objects, length);
			this.set = Arrays.copyOf(this.set, length);
		}
	}
}
