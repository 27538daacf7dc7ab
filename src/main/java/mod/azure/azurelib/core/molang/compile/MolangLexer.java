/*
 * Turns a Molang expression string into a flat list of tokens in one left-to-right pass. tokenize
 * skips whitespace and branches on the current character: a digit, or a dot before a digit, goes
 * to scanNumber; a letter or underscore starts a dotted identifier; a quote starts a string;
 * anything else must match an entry of OPERATORS. Each token records its start offset so errors
 * can point back into the source. The list always ends with an END token.
 */
package mod.azure.azurelib.core.molang.compile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tokenizes Molang source text.
 */
final class MolangLexer {

    /** Longest-match operator list, two-character operators before their prefixes. */
    private static final String[] OPERATORS = {
        "??", "->", "&&", "||", "==", "!=", "<=", ">=",
        "+", "-", "*", "/", "%", "^", "!", "<", ">", "?", ":",
        "=", "(", ")", "{", "}", "[", "]", ",", ";"
    };

    private MolangLexer() {}

    /**
     * Tokenizes the given Molang source. The returned list is always terminated by
     * an {@link MolangToken.Type#END} token.
     *
     * @throws MolangSyntaxException on an unexpected character, unterminated string or malformed number
     */
    static List<MolangToken> tokenize(String source) {
        List<MolangToken> tokens = new ArrayList<>();
        int index = 0;
        int length = source.length();
        while (index < length) {
            char character = source.charAt(index);
            if (Character.isWhitespace(character)) {
                index++;
                continue;
            }
            int start = index;
            // A leading dot counts as a number only when a digit follows, so ".5" becomes 0.5,
            // while a lone "." reaches the operator branch and is rejected because it is not in
            // OPERATORS.
            if (isDigit(character) || (character == '.' && index + 1 < length && isDigit(source.charAt(index + 1)))) {
                index = scanNumber(source, index);
                String literal = source.substring(start, index);
                // The f suffix stays in the token text but is removed before parsing, so "2f"
                // keeps the text "2f" and gets the value 2.0.
                String core = literal.endsWith("f") || literal.endsWith("F")
                    ? literal.substring(0, literal.length() - 1)
                    : literal;
                try {
                    tokens.add(new MolangToken(MolangToken.Type.NUMBER, literal, Double.parseDouble(core), start));
                } catch (NumberFormatException ex) {
                    // The two-argument constructor is used, so this error is marked retryable and
                    // points at the literal's first character.
                    throw new MolangSyntaxException("Malformed number '" + literal + "'", start);
                }
            } else if (isNameStart(character)) {
                index++;
                // For "q.anim_time*2" the loop consumes "q", joins ".a", continues through
                // "nim_time" and stops at "*"; for "v.5" it stops before the dot, which then
                // starts the number ".5".
                while (index < length) {
                    char next = source.charAt(index);
                    if (isNamePart(next)) {
                        index++;
                    } else if (next == '.' && index + 1 < length && isNameStart(source.charAt(index + 1))) {
                        // Molang uses dots inside namespaces (q.anim_time, math.sin).
                        // A dot only joins when a name start follows it.
                        index += 2;
                    } else {
                        break;
                    }
                }
                // Locale.ROOT keeps the lowercasing independent of the default locale, so
                // "Q.Anim_Time" and "q.anim_time" give the same token text.
                String name = source.substring(start, index).toLowerCase(Locale.ROOT);
                tokens.add(new MolangToken(MolangToken.Type.IDENTIFIER, name, 0.0, start));
            } else if (character == '\'' || character == '"') {
                // The string ends at the next quote of the same kind and there is no escape
                // handling, so a string cannot contain its own delimiter, though 'say "hi"' keeps
                // its double quotes.
                int end = source.indexOf(character, index + 1);
                if (end < 0) {
                    throw new MolangSyntaxException("Unterminated string", start);
                }
                tokens.add(new MolangToken(MolangToken.Type.STRING, source.substring(index + 1, end), 0.0, start));
                index = end + 1;
            } else {
                String operator = matchOperator(source, index);
                if (operator == null) {
                    throw new MolangSyntaxException("Unexpected character '" + character + "'", start, false);
                }
                tokens.add(new MolangToken(MolangToken.Type.OPERATOR, operator, 0d, start));
                index += operator.length();
            }
        }
        // END is placed at the source length, just past the last character.
        tokens.add(new MolangToken(MolangToken.Type.END, "", 0d, length));
        return tokens;
    }

    /** Scans a numeric literal starting at {@code index} and returns the index past it. */
    private static int scanNumber(String source, int index) {
        // Trace for "1.5e-3f": the digit loop stops at the dot, the fraction loop stops at e, the
        // exponent branch accepts "-3", and the suffix check takes f because the input ends there,
        // returning 7.
        int length = source.length();
        while (index < length && isDigit(source.charAt(index))) {
            index++;
        }
        if (index < length && source.charAt(index) == '.') {
            index++;
            while (index < length && isDigit(source.charAt(index))) {
                index++;
            }
        }
        // The exponent is taken only when a digit follows e and its optional sign; in "2e" the
        // index stays on e, so the number is "2" and e is lexed as an identifier.
        if (index < length && (source.charAt(index) == 'e' || source.charAt(index) == 'E')) {
            int exponent = index + 1;
            if (exponent < length && (source.charAt(exponent) == '+' || source.charAt(exponent) == '-')) {
                exponent++;
            }
            if (exponent < length && isDigit(source.charAt(exponent))) {
                index = exponent;
                while (index < length && isDigit(source.charAt(index))) {
                    index++;
                }
            }
        }
        // "2f" suffix, but not when it begins an identifier such as "2fov"
        if (index < length && (source.charAt(index) == 'f' || source.charAt(index) == 'F')
            && (index + 1 >= length || !isNamePart(source.charAt(index + 1)))) {
            index++;
        }
        return index;
    }

    private static String matchOperator(String source, int index) {
        for (String operator : OPERATORS) {
            if (source.startsWith(operator, index)) {
                return operator;
            }
        }
        return null;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
