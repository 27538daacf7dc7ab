package mod.azure.azurelib.core.molang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.DoubleSupplier;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.math.functions.Function;
import mod.azure.azurelib.core.molang.compile.MolangCompiler;
import mod.azure.azurelib.core.molang.compile.MolangSyntaxException;
import mod.azure.azurelib.core.molang.functions.All;
import mod.azure.azurelib.core.molang.functions.Any;

import org.jetbrains.annotations.Nullable;

/// Compiles Molang source and holds what compiled expressions share: the registered functions, the slot index of
/// every scoped name and the driven store, the values set from code with [#setValue] that a scoped name falls back to
/// when its scope has not set it.
public final class MolangParser {

	public static final MolangParser INSTANCE = new MolangParser();

	private static final Map<String, Integer> SLOTS = new ConcurrentHashMap<>();
	private static final AtomicInteger NEXT_SLOT = new AtomicInteger();
	private static final Map<String, LazyVariable> DRIVEN = new ConcurrentHashMap<>();
	private static volatile int drivenGeneration;

	private final Map<String, Class<? extends Function>> functions = new ConcurrentHashMap<>();

	private MolangParser() {
		this.registerFunction("query.all", All.class);
		this.registerFunction("query.any", Any.class);
	}

	/// The scope slot of a normalized name, the same for every call with that name.
	public static int scopeSlot(String name) {
		return SLOTS.computeIfAbsent(name, key -> NEXT_SLOT.getAndIncrement());
	}

	/// A counter that changes whenever a name is added to the driven store.
	public static int drivenGeneration() {
		return drivenGeneration;
	}

	@Nullable
	public static LazyVariable drivenVariableOrNull(String name) {
		return DRIVEN.get(name);
	}

	/// Registers the function class called by [name]; it needs an `(IValue[], String)` constructor.
	public void registerFunction(String name, Class<? extends Function> function) {
		this.functions.put(MolangCompiler.normalize(name), function);
	}

	/// Drives [name] (such as `query.anim_time` or `v.speed`) from [value] in the driven store.
	public synchronized void setValue(String name, DoubleSupplier value) {
		name = MolangCompiler.normalize(name);
		var existing = DRIVEN.get(name);

		if (existing != null) {
			existing.set(value);
		} else {
			DRIVEN.put(name, new LazyVariable(name, value));
			drivenGeneration++;
		}
	}

	/// Compiles [expression] into a simplified node.
	///
	/// @throws MolangSyntaxException when the expression is incomplete (retryable) or malformed
	public IValue parse(String expression) throws MolangSyntaxException {
		return MolangCompiler.compile(expression, this.functions);
	}
}
