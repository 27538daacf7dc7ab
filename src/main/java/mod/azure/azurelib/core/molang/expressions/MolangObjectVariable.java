package mod.azure.azurelib.core.molang.expressions;

import mod.azure.azurelib.core.molang.runtime.MolangObjectValue;

import org.jetbrains.annotations.Nullable;

/**
 * A writable variable cell that can hold either a double or an object
 * (typically a string).
 */
public interface MolangObjectVariable extends MolangObjectValue {

    /** Sets a numeric value, clearing any attached object. */
    void set(double value);

    /**
     * Sets an object value (usually a String). Implementations accept
     * {@code null} and clear the stored object.
     *
     * @param value string, other object, or {@code null} to clear
     */
    void setObject(@Nullable Object value);
}
