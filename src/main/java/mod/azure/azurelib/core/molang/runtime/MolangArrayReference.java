package mod.azure.azurelib.core.molang.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import mod.azure.azurelib.core.molang.MolangArray;

/// A pseudo-object that evaluates to the array registered against its name via {@link #register}, or to an empty
/// array when none is registered.
public final class MolangArrayReference implements MolangObjectValue {

	private static final Map<String, Supplier<MolangArray>> ARRAYS = new ConcurrentHashMap<>();
	private static final Map<String, MolangArrayReference> INTERNED = new ConcurrentHashMap<>();

	private final String name;

	private MolangArrayReference(String name) {
		this.name = name;
	}

	/// Returns the interned reference for the (already normalized) array [name], so every lookup of the same name
	/// yields the same instance.
	public static MolangArrayReference of(String name) {
		return INTERNED.computeIfAbsent(name, MolangArrayReference::new);
	}

	/// Registers the supplier of the array that [name] resolves to, replacing any previous one.
	public static void register(String name, Supplier<MolangArray> array) {
		ARRAYS.put(name, array);
	}

	@Override
	public void evaluate(MolangSlot out) {
		var supplier = ARRAYS.get(this.name);
		var array = supplier == null ? null : supplier.get();
		out.setObject(array == null ? MolangArray.EMPTY : array);
	}

	@Override
	public double get() {
		return 0;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
