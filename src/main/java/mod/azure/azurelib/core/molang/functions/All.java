/*
 * Implements all(value, a, b, ...) by evaluating the first argument once into a reused slot, then
 * each later argument in turn, comparing them with MolangEquality.equal and stopping at the first
 * mismatch.
 */
package mod.azure.azurelib.core.molang.functions;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.math.functions.Function;
import mod.azure.azurelib.core.molang.runtime.MolangEquality;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

/**
 * Returns 1 when every further argument equals the first, else 0.
 */
public class All extends Function {

    /** Reused evaluation slots; see {@link Any}. */
    private final MolangSlot value = new MolangSlot();
    private final MolangSlot candidate = new MolangSlot();

    public All(IValue[] values, String name) throws Exception {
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
        boolean result = true;
        for (int i = 1; i < this.args.length; i++) {
            MolangSlot.evaluate(this.args[i], this.candidate);
            boolean equal = MolangEquality.equal(this.value, this.candidate);
            // The candidate slot is cleared after every comparison and the value slot before
            // returning, so neither carries into the next evaluation. Example: all(1, 1, 2)
            // matches 1, fails on 2 and returns 0.
            this.candidate.clear();
            if (!equal) {
                result = false;
                break;
            }
        }
        this.value.clear();
        return result ? 1 : 0;
    }
}
