/*
 * Implements any(value, a, b, ...) by evaluating the first argument once, then each later argument
 * in turn, returning 1 at the first one that MolangEquality.equal matches and skipping the rest.
 */
package mod.azure.azurelib.core.molang.functions;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.math.functions.Function;
import mod.azure.azurelib.core.molang.runtime.MolangEquality;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

/**
 * Returns 1 when any further argument equals the first, else 0.
 */
public class Any extends Function {

    /** Reused evaluation slots so evaluation performs no allocations. */
    private final MolangSlot value = new MolangSlot();
    private final MolangSlot candidate = new MolangSlot();

    public Any(IValue[] values, String name) throws Exception {
        super(values, name);
    }

    @Override
    public int getRequiredArguments() {
        // The value and at least one candidate are needed.
        return 2;
    }

    @Override
    public double get() {
        MolangSlot.evaluate(this.args[0], this.value);
        boolean result = false;
        for (int i = 1; i < this.args.length; i++) {
            MolangSlot.evaluate(this.args[i], this.candidate);
            boolean equal = MolangEquality.equal(this.value, this.candidate);
            this.candidate.clear();
            // Example: any('a', 'b', 'a') fails on 'b', matches the second 'a' and returns 1; the
            // value slot is still cleared on this early exit because the clear follows the loop.
            if (equal) {
                result = true;
                break;
            }
        }
        this.value.clear();
        return result ? 1 : 0;
    }
}
