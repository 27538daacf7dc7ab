/*
 * Immutable record of one token from MolangLexer, with helpers that match on both token kind and
 * text.
 */
package mod.azure.azurelib.core.molang.compile;

/**
 * A single lexical token of a Molang expression.
 *
 * @param type coarse category of the token
 * @param text source text of the token (lowercased for identifiers)
 * @param number numeric value for {@link Type#NUMBER} tokens, else 0
 * @param position character offset of the token in the source
 */
record MolangToken(MolangToken.Type type, String text, double number, int position) {

    enum Type {
        /** Numeric literal such as {@code 1.5} or {@code 2f}. */
        NUMBER,
        /** Dotted name such as {@code q.anim_time}. */
        IDENTIFIER,
        /** Single- or double-quoted string literal. */
        STRING,
        /** Operator or punctuation, matched by longest variant. */
        OPERATOR,
        /** End of the token stream, always the final token. */
        END
    }

    /** Whether this token is the given operator. */
    boolean is(String operator) {
        // Checking the type first stops a string or identifier whose text equals an operator from
        // matching.
        return type == Type.OPERATOR && text.equals(operator);
    }

    /** Whether this token is the given identifier. */
    boolean isIdentifier(String identifier) {
        return type == Type.IDENTIFIER && text.equals(identifier);
    }

    @Override
    public String toString() {
        return switch (type) {
            // Numbers print from their parsed value, so a "2f" literal shows as 2.0; strings and
            // operators are quoted, and END prints a readable phrase.
            case NUMBER -> Double.toString(number);
            case STRING -> "'" + text + "'";
            case END -> "end of expression";
            default -> "'" + text + "'";
        };
    }
}
