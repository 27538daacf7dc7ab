/*
 * Gives each local Molang name one shared handle whose value lives in the current MolangScope, not
 * in the object. The constructor maps the name to a slot index once, and every read, write and
 * definedness check goes to that slot in MolangScope.current(). When the slot is unset, reads fall
 * back to a variable found by name in MolangParser's driven store, cached until
 * MolangParser.drivenGeneration() changes, and then to 0.
 */
package mod.azure.azurelib.core.molang.expressions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mod.azure.azurelib.core.math.Variable;
import mod.azure.azurelib.core.molang.LazyVariable;
import mod.azure.azurelib.core.molang.MolangParser;
import mod.azure.azurelib.core.molang.MolangScope;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import org.jetbrains.annotations.Nullable;

/**
 * A compiled local Molang reference that resolves through the current
 * {@link MolangScope}, so every scope has its own slot storage while the compiled
 * references stay shared.
 *
 * <p>When the name is not set in the current scope, a matching variable in the
 * {@link MolangParser} driven store is used, else {@code 0}.</p>
 */
public final class MolangScopedVariable extends Variable implements MolangDefinable, MolangObjectVariable {

    /** Shared instances per normalized name. */
    private static final Map<String, MolangScopedVariable> INTERNED = new ConcurrentHashMap<>();

    /**
     * Slot index from MolangParser.scopeSlot, fixed for the life of the interned instance and used
     * by every scope.
     */
    private final int slot;

    /** Driven-store variable shadowing this name, revalidated on {@link MolangParser#drivenGeneration()}. */
    @Nullable private LazyVariable fallback;
    /**
     * Starts at -1 so that the first fallback() call differs from any real generation and performs
     * the lookup.
     */
    private int fallbackGeneration = -1;

    private MolangScopedVariable(String normalizedName) {
        super(normalizedName, 0d);
        this.slot = MolangParser.scopeSlot(normalizedName);
    }

    /** Interned instance for a normalized name. */
    public static MolangScopedVariable of(String normalizedName) {
        // computeIfAbsent hands back the same instance for equal names, so all compiled references
        // to a name share one slot and one fallback cache.
        return INTERNED.computeIfAbsent(normalizedName, MolangScopedVariable::new);
    }

    @Override
    public double get() {
        MolangScope scope = MolangScope.current();
        if (scope.isSet(this.slot)) {
            return scope.get(this.slot);
        }
        LazyVariable fallback = fallback();
        return fallback != null ? fallback.get() : 0d;
    }

    /** Allocation-free binding read: scope-local value first, then the driven store, then the default. */
    @Override
    public void evaluate(MolangSlot out) {
        MolangScope scope = MolangScope.current();
        if (scope.isSet(this.slot)) {
            // A scope slot holding an object is reported as that object, otherwise as its number;
            // the driven-store fallback is always read as a number.
            Object value = scope.getObject(this.slot);
            if (value != null) {
                out.setObject(value);
            } else {
                out.setNumber(scope.get(this.slot));
            }
            return;
        }
        LazyVariable fallback = fallback();
        out.setNumber(fallback != null ? fallback.get() : 0d);
    }

    @Override
    public void set(double value) {
        MolangScope.current().set(this.slot, value);
    }

    @Override
    public void setObject(@Nullable Object value) {
        MolangScope.current().setObject(this.slot, value);
    }

    /** Whether the name is set in the current scope or has a driven-store variable. */
    @Override
    public boolean isDefined() {
        // A name with a driven-store variable counts as defined even if this scope never set it.
        return MolangScope.current().isSet(this.slot) || fallback() != null;
    }

    /** Driven-store variable currently shadowing this name, or {@code null}. */
    @Nullable
    private LazyVariable fallback() {
        int generation = MolangParser.drivenGeneration();
        // The lookup repeats only when the generation moves: cached at generation 3 and called at
        // 3, the stored result is reused, including a stored null; at 4 it looks up again.
        if (generation != this.fallbackGeneration) {
            this.fallback = MolangParser.drivenVariableOrNull(getName());
            this.fallbackGeneration = generation;
        }
        return this.fallback;
    }
}
