package mod.azure.azurelib.core.molang.runtime;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangArray;

import org.jetbrains.annotations.Nullable;

/// The transport between Molang nodes: a mutable double cell for numeric results and a nullable object reference
/// for object values (such as strings and arrays). A slot holds *either* a number (with a null object) *or* an
/// object (with the number 0). Slots are reused by the composite nodes so evaluation stays allocation-free.
public final class MolangSlot {

	private double number;
	@Nullable
	private Object object;

	/// Evaluates [value] into the reusable [out] slot: object-valued nodes implement {@link MolangObjectValue} and
	/// write through, every numeric node reports via {@link IValue#get()}.
	public static void evaluate(IValue value, MolangSlot out) {
		if (value instanceof MolangObjectValue object) {
			object.evaluate(out);
		} else {
			out.setNumber(value.get());
		}
	}

	public void setNumber(double number) {
		this.number = number;
		this.object = null;
	}

	public void setObject(@Nullable Object object) {
		if (object == null) {
			this.setNumber(0);
		} else if (object instanceof Number boxed) {
			this.setNumber(boxed.doubleValue());
		} else {
			this.number = 0;
			this.object = object;
		}
	}

	public void set(MolangSlot other) {
		this.number = other.number;
		this.object = other.object;
	}

	public boolean isObject() {
		return this.object != null;
	}

	public double number() {
		return this.number;
	}

	@Nullable
	public Object object() {
		return this.object;
	}

	/// The object as a string, or null when the slot holds a number or another object type.
	@Nullable
	public String string() {
		return this.object instanceof String string ? string : null;
	}

	/// The object as a [MolangArray], or null when the slot holds a number or another object type.
	@Nullable
	public MolangArray array() {
		return this.object instanceof MolangArray array ? array : null;
	}

	/// Resets the slot to the number 0, releasing any held object.
	public void clear() {
		this.number = 0;
		this.object = null;
	}

	@Override
	public String toString() {
		return this.object == null ? Double.toString(this.number) : String.valueOf(this.object);
	}
}
