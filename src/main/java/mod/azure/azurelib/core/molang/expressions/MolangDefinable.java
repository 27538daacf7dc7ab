package mod.azure.azurelib.core.molang.expressions;

/**
 * A compiled Molang reference that reports whether it currently has a defined value.
 */
public interface MolangDefinable {

    /** Whether this variable currently has a defined value. */
    boolean isDefined();
}
