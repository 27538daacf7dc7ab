/*
 * Holds one named variable as either a number, kept in the inherited LazyVariable value, or an
 * attached object, plus a flag recording whether anything has been written. Writers use set or
 * setObject, readers use evaluate, which reports the object when one is attached and the number
 * otherwise, and reset returns the cell to its undefined state.
 */
package mod.azure.azurelib.core.molang.expressions;

import mod.azure.azurelib.core.molang.LazyVariable;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import org.jetbrains.annotations.Nullable;

/**
 * A lazy variable that holds either a number or an attached object (for example a
 * string), and tracks whether it has been assigned.
 */
public final class MolangLocalVariable extends LazyVariable implements MolangDefinable, MolangObjectVariable {

    /** Whether {@link #set} or {@link #setObject} has been called. An un-driven variable stays false. */
    private boolean defined = false;

    /** Attached object/string, or {@code null} when {@link #get()} holds the value. */
    @Nullable private Object object;

    public MolangLocalVariable(String name) {
        super(name, 0);
    }

    @Override
    public void set(double value) {
        super.set(value);
        object = null;
        defined = true;
    }

    @Override
    public void setObject(@Nullable Object value) {
        // Numbers are stored as plain doubles, so setObject(3) behaves like set(3.0) and leaves no
        // object attached.
        if (value instanceof Number number) {
            set(number.doubleValue());
            return;
        }
        if (value == null) {
            set(0);
            return;
        }
        super.set(0);
        object = value;
        defined = true;
    }

    /** Allocation-free binding read: the slot type follows the stored value. */
    @Override
    public void evaluate(MolangSlot out) {
        if (object != null) {
            out.setObject(object);
        } else {
            out.setNumber(get());
        }
    }

    @Nullable
    public Object getObject() {
        return object;
    }

    /** Clears the value, the attached object and the defined flag. */
    public void reset() {
        super.set(0);
        object = null;
        defined = false;
    }

    /**
     * Drops only the attached object reference; the numeric value and the defined
     * flag are kept.
     */
    public void releaseObject() {
        // Afterwards evaluate reports the numeric value, which is 0 when the value came from
        // setObject.
        object = null;
    }

    @Override
    public boolean isDefined() {
        return defined;
    }
}
