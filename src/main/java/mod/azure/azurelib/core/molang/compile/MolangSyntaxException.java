/*
 * Reports a Molang syntax error together with the source offset where it was found and whether
 * more input could complete the expression.
 */
package mod.azure.azurelib.core.molang.compile;

/**
 * Thrown when a Molang expression cannot be tokenized or parsed.
 *
 * <p>{@link #position()} reports the character offset into the Molang source where the
 * problem was detected.</p>
 *
 * <p>{@link #isRetryable()} distinguishes an expression that is <em>incomplete</em>
 * from one that is <em>malformed</em>.</p>
 */
public final class MolangSyntaxException extends RuntimeException {

    private final int position;
    private final boolean retryable;

    public MolangSyntaxException(String message, int position) {
        // The short form marks the error as retryable; a definite failure needs false passed
        // explicitly.
        this(message, position, true);
    }

    public MolangSyntaxException(String message, int position, boolean retryable) {
        // The offset is also appended to the message, for example "Unterminated string (at
        // character 4)".
        super(message + " (at character " + position + ")");
        this.position = position;
        this.retryable = retryable;
    }

    /** Character offset into the Molang source where the problem was detected. */
    public int position() {
        return position;
    }

    /**
     * Whether the rejected expression could plausibly be completed by appending
     * further input, as opposed to containing a definite syntax error.
     */
    public boolean isRetryable() {
        return retryable;
    }
}
