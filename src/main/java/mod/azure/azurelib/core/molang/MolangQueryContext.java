package mod.azure.azurelib.core.molang;

/// What `query.*` functions and `this` read while an expression is evaluated. The thread's current context is set
/// with [#push] and put back with [#restore]; this base context has no entity and refuses `->` pushes.
public class MolangQueryContext {

	private static final ThreadLocal<MolangQueryContext> CURRENT = ThreadLocal.withInitial(MolangQueryContext::new);

	public static MolangQueryContext current() {
		return CURRENT.get();
	}

	/// Makes [context] current and returns the previous context, for [#restore].
	public static MolangQueryContext push(MolangQueryContext context) {
		var previous = CURRENT.get();
		CURRENT.set(context);
		return previous;
	}

	public static void restore(MolangQueryContext previous) {
		CURRENT.set(previous);
	}

	/// Makes [entity] the current entity until [#popEntity()]; false when this context does not take it.
	public boolean pushEntity(Object entity) {
		return false;
	}

	/// Undoes the last accepted [#pushEntity].
	public void popEntity() {
	}

	/// The value of `this`.
	public double thisValue() {
		return 0;
	}
}
