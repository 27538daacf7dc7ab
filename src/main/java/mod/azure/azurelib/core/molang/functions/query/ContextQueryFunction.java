/*
 * Base for query functions that take their inputs from a context: the final get always passes
 * MolangQueryContext.current() to the subclass's evaluate. The helpers read arguments by index,
 * and stringArg and handArg share one scratch slot that they clear before returning, so subclasses
 * can call them repeatedly.
 */
package mod.azure.azurelib.core.molang.functions.query;

import java.util.Locale;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.math.functions.Function;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import org.jetbrains.annotations.Nullable;

/**
 * Base for context query functions. Evaluation pulls its inputs from the thread's
 * {@link MolangQueryContext}; string arguments are read through a reusable
 * {@link MolangSlot}.
 */
public abstract class ContextQueryFunction extends Function {

    /**
     * Hand indices returned by handArg and handFromName; handFromName gives -1 for an unknown
     * name.
     */
    public static final int MAIN_HAND = 0;
    public static final int OFF_HAND = 1;

    /** Scratch slot for reading a string-literal argument. */
    private final MolangSlot argSlot = new MolangSlot();

    protected ContextQueryFunction(IValue[] values, String name) throws Exception {
        super(values, name);
    }

    @Override
    public final double get() {
        return evaluate(MolangQueryContext.current());
    }

    /** Evaluates this query against the current thread's context. */
    protected abstract double evaluate(MolangQueryContext context);

    protected int intArg(int index) {
        // The cast truncates toward zero, so 1.9 gives 1 and -1.5 gives -1.
        return (int) getArg(index);
    }

    /** String value of a (literal) argument, or {@code null} when there is no such argument. */
    @Nullable
    protected String stringArg(int index) {
        // Out-of-range indices, negatives included, return null rather than throwing.
        if (index < 0 || index >= this.args.length) {
            return null;
        }
        MolangSlot.evaluate(this.args[index], this.argSlot);
        String string = this.argSlot.string();
        this.argSlot.clear();
        return string;
    }

    /**
     * Evaluates an argument into {@code out}, preserving a string literal's object
     * form. Missing arguments set {@code out} to {@code 0}.
     */
    protected void argInto(int index, MolangSlot out) {
        if (index < 0 || index >= this.args.length) {
            out.setNumber(0d);
            return;
        }
        MolangSlot.evaluate(this.args[index], out);
    }

    /** Hand literal as string or number ({@code 1} = off hand, else main hand); absent argument yields the default. */
    protected int handArg(int index, int fallback) {
        if (index < 0 || index >= this.args.length) {
            return fallback;
        }
        MolangSlot.evaluate(this.args[index], this.argSlot);
        String string = this.argSlot.string();
        double number = this.argSlot.number();
        this.argSlot.clear();
        if (string == null) {
            // Numbers are truncated first, so 1 and 1.7 pick the off hand while 0, 2 or -1 pick
            // the main hand; this path never yields -1.
            return (int) number == OFF_HAND ? OFF_HAND : MAIN_HAND;
        }
        // An unrecognized name gives -1 from handFromName, not the fallback.
        return handFromName(string);
    }

    public static int handFromName(String name) {
        // Case is ignored through Locale.ROOT, so "Slot.Weapon.OffHand" gives OFF_HAND.
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "main_hand", "mainhand", "slot.weapon.mainhand" -> MAIN_HAND;
            case "off_hand", "offhand", "slot.weapon.offhand" -> OFF_HAND;
            default -> -1;
        };
    }
}
