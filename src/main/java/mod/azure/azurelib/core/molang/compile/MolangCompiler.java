/*
 * A recursive-descent parser over the MolangLexer tokens that builds the runtime nodes directly, one
 * method per precedence level, loosest first: assignment, ?:, ??, ||, &&, == and !=, comparisons,
 * + and -, * / and %, unary - and !, ^, then [index] and -> after a primary. An error at the END
 * token is retryable (more text could complete the input); any other error is definite.
 */
package mod.azure.azurelib.core.molang.compile;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mod.azure.azurelib.core.math.Constant;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.math.Operation;
import mod.azure.azurelib.core.math.Variable;
import mod.azure.azurelib.core.math.functions.Function;
import mod.azure.azurelib.core.molang.expressions.MolangLocalVariable;
import mod.azure.azurelib.core.molang.expressions.MolangObjectVariable;
import mod.azure.azurelib.core.molang.expressions.MolangScopedVariable;
import mod.azure.azurelib.core.molang.runtime.MolangArrayReference;
import mod.azure.azurelib.core.molang.runtime.MolangArrow;
import mod.azure.azurelib.core.molang.runtime.MolangAssignment;
import mod.azure.azurelib.core.molang.runtime.MolangBlock;
import mod.azure.azurelib.core.molang.runtime.MolangCoalesce;
import mod.azure.azurelib.core.molang.runtime.MolangConditional;
import mod.azure.azurelib.core.molang.runtime.MolangControlFlow;
import mod.azure.azurelib.core.molang.runtime.MolangEquality;
import mod.azure.azurelib.core.molang.runtime.MolangForEach;
import mod.azure.azurelib.core.molang.runtime.MolangFrame;
import mod.azure.azurelib.core.molang.runtime.MolangIndex;
import mod.azure.azurelib.core.molang.runtime.MolangLogical;
import mod.azure.azurelib.core.molang.runtime.MolangLoop;
import mod.azure.azurelib.core.molang.runtime.MolangProgram;
import mod.azure.azurelib.core.molang.runtime.MolangString;
import mod.azure.azurelib.core.molang.runtime.MolangThis;

/**
 * Compiles Molang source into runtime nodes.
 */
public final class MolangCompiler {

    /**
     * normalize looks up only the text before the first dot, so "q.anim_time" becomes
     * "query.anim_time", while "math.pi" or an unknown prefix is left as is.
     */
    private static final Map<String, String> PREFIXES = Map.of("q", "query", "v", "variable", "t", "temp", "c", "context");

    /**
     * peek indexes this list with no bounds check, so parsing relies on the list ending in an END
     * token that next() never moves past.
     */
    private final List<MolangToken> tokens;
    private final Map<String, Class<? extends Function>> functions;
    /**
     * One frame is shared by every block, loop, for_each and control-flow node of this
     * compilation, and it is handed to the MolangProgram.
     */
    private final MolangFrame frame = new MolangFrame();
    /** The program's temp.* variables by name. */
    private final Map<String, MolangLocalVariable> locals = new LinkedHashMap<>();
    /**
     * Set by break, continue or return; it forces compile to wrap even a single statement in a
     * MolangProgram.
     */
    private boolean controlFlow;
    /**
     * Index of the next unread token.
     */
    private int index;

    private MolangCompiler(List<MolangToken> tokens, Map<String, Class<? extends Function>> functions) {
        this.tokens = tokens;
        this.functions = functions;
    }

    /**
     * Compiles {@code source}, resolving calls through {@code functions} (normalized name to class).
     *
     * @throws MolangSyntaxException when the source is incomplete (retryable) or malformed
     */
    public static IValue compile(String source, Map<String, Class<? extends Function>> functions) {
        MolangCompiler compiler = new MolangCompiler(MolangLexer.tokenize(source), functions);
        List<IValue> statements = compiler.statements(false);
        // A lone expression needs no program around it, which keeps a string or array result readable.
        if (statements.size() == 1 && compiler.locals.isEmpty() && !compiler.controlFlow) {
            return statements.get(0).simplify();
        }
        // Locals are listed in first-mention order, e.g. "t.a = 1; t.b = t.a;" passes [temp.a,
        // temp.b] with two statements.
        return new MolangProgram(statements, new ArrayList<>(compiler.locals.values()), compiler.frame).simplify();
    }

    /** Lowercases {@code name} and spells out the short namespaces, so "V.Speed" becomes "variable.speed". */
    public static String normalize(String name) {
        // Locale.ROOT makes names lowercase the same way under any default locale.
        String lower = name.toLowerCase(Locale.ROOT);
        int dot = lower.indexOf('.');
        String prefix = dot < 0 ? null : PREFIXES.get(lower.substring(0, dot));
        // substring(dot) keeps the dot, so "Q.Life" becomes "query" + ".life".
        return prefix == null ? lower : prefix + lower.substring(dot);
    }

    /** Statements separated by ';' up to the end of input, or up to the '}' of a block. */
    private List<IValue> statements(boolean block) {
        List<IValue> statements = new ArrayList<>();
        // An unclosed block never sees "}" and reaches END inside expression(), which then reports
        // a retryable error.
        while (block ? !peek().is("}") : peek().type() != MolangToken.Type.END) {
            // A lone ';' is skipped, so ";;1;" holds one statement.
            if (!accept(";")) {
                statements.add(expression());
                // After an expression comes ';' or the terminator; "1 2" fails at the token 2.
                if (!accept(";") && !(block ? peek().is("}") : peek().type() == MolangToken.Type.END)) {
                    throw unexpected(peek());
                }
            }
        }
        return statements;
    }

    private IValue expression() {
        MolangToken start = peek();
        IValue left = conditional();
        if (!accept("=")) {
            return left;
        }
        // The target must be a Variable whose name does not begin with "query."; "1 = 2" fails as
        // a definite error placed at the left side's first token.
        if (!(left instanceof Variable target) || target.getName().startsWith("query.")) {
            throw new MolangSyntaxException("Cannot assign to " + left, start.position(), false);
        }
        // The right side recurses into expression(), so "v.a = v.b = 1" parses as v.a = (v.b = 1).
        return new MolangAssignment(target, expression());
    }

    private IValue conditional() {
        IValue condition = coalesce();
        if (!accept("?")) {
            return condition;
        }
        // The true branch is a full expression, while the false branch is conditional(), so "a ? b
        // : c ? d : e" nests to the right.
        IValue ifTrue = expression();
        // A missing ':' makes the false branch 0, so "v.x ? 5" reads as "v.x ? 5 : 0".
        return new MolangConditional(condition, ifTrue, accept(":") ? conditional() : Constant.of(0));
    }

    private IValue coalesce() {
        IValue left = or();
        // Recursing on the right makes "a ?? b ?? c" parse as a ?? (b ?? c).
        return accept("??") ? new MolangCoalesce(left, coalesce()) : left;
    }

    private IValue or() {
        IValue left = and();
        while (accept("||")) {
            left = MolangLogical.or(left, and());
        }
        return left;
    }

    private IValue and() {
        IValue left = equality();
        while (accept("&&")) {
            left = MolangLogical.and(left, equality());
        }
        return left;
    }

    private IValue equality() {
        IValue left = binary(0);
        while (peek().is("==") || peek().is("!=")) {
            // next() consumes the operator; the flag separates != from ==, and chains go left to
            // right, so "a == b == c" compares (a == b) with c.
            boolean negated = next().is("!=");
            left = new MolangEquality(left, binary(0), negated);
        }
        return left;
    }

    /** Left-associative operator levels, loosest first. */
    private static final String[][] LEVELS = {{"<", "<=", ">", ">="}, {"+", "-"}, {"*", "/", "%"}};

    private IValue binary(int level) {
        if (level == LEVELS.length) {
            return unary();
        }
        // For "1 + 2 * 3", level 1 reads 1, sees +, and calls level 2 for "2 * 3", giving
        // Binary(ADD, 1, Binary(MUL, 2, 3)), which simplify folds to 7.
        IValue left = binary(level + 1);
        // Only OPERATOR tokens qualify, so a token of another type with the same text is not taken
        // as an operator.
        while (peek().type() == MolangToken.Type.OPERATOR && List.of(LEVELS[level]).contains(peek().text())) {
            // Every sign in LEVELS has an Operation, so fromSign cannot give null here.
            Operation operation = Operation.fromSign(next().text());
            left = new Binary(operation, left, binary(level + 1));
        }
        return left;
    }

    private IValue unary() {
        if (accept("-")) {
            // Negation is built as 0 - x, so "-2" folds to the constant -2.
            return new Binary(Operation.SUB, Constant.of(0), unary());
        }
        if (accept("!")) {
            // !x is built as x ? 0 : 1.
            return new MolangConditional(unary(), Constant.of(0), Constant.of(1));
        }
        IValue base = postfix();
        // The exponent is unary(), so ^ is right-associative and takes a signed exponent: "2^3^2"
        // is 512, "2^-1" is 0.5, and "-2^2" is 0 - (2^2) = -4.
        return accept("^") ? new Binary(Operation.POW, base, unary()) : base;
    }

    private IValue postfix() {
        IValue value = primary();
        while (true) {
            if (accept("[")) {
                value = new MolangIndex(value, expression());
                expect("]");
            } else if (accept("->")) {
                // The arrow's right side is a single primary; the loop then goes on, so
                // "v.e->v.arr[0]" indexes the arrow's result.
                value = new MolangArrow(value, primary());
            } else {
                return value;
            }
        }
    }

    private IValue primary() {
        MolangToken token = next();
        switch (token.type()) {
            case NUMBER:
                return Constant.of(token.number());
            case STRING:
                return new MolangString(token.text());
            case IDENTIFIER:
                return identifier(token);
            default:
                break;
        }
        // Parentheses only group, and the inner node is returned with no wrapper.
        if (token.is("(")) {
            IValue value = expression();
            expect(")");
            return value;
        }
        if (token.is("{")) {
            List<IValue> statements = statements(true);
            expect("}");
            // statements(true) stops before "}", which expect then consumes.
            return new MolangBlock(statements, this.frame);
        }
        // Any other token fails here; at END the error is retryable, so "1 +" can be completed.
        throw unexpected(token);
    }

    private IValue identifier(MolangToken token) {
        String name = normalize(token.text());
        // Keywords are matched after normalizing, so "LOOP" works, and they are checked before
        // registered functions, so a function registered under one of these names is never
        // reached.
        switch (name) {
            case "this":
                return MolangThis.INSTANCE;
            case "break":
                this.controlFlow = true;
                return MolangControlFlow.breaking(this.frame);
            case "continue":
                this.controlFlow = true;
                return MolangControlFlow.continuing(this.frame);
            case "return":
                this.controlFlow = true;
                // A bare return is one followed by ';', '}' or END; otherwise its value is a full
                // expression.
                boolean bare = peek().is(";") || peek().is("}") || peek().type() == MolangToken.Type.END;
                return MolangControlFlow.returning(bare ? null : expression(), this.frame);
            case "loop": {
                IValue[] args = arguments(token, 2);
                return new MolangLoop(args[0], args[1], this.frame);
            }
            case "for_each": {
                IValue[] args = arguments(token, 3);
                if (!(args[0] instanceof MolangObjectVariable variable)) {
                    throw new MolangSyntaxException("for_each needs a variable, not " + args[0], token.position(), false);
                }
                return new MolangForEach(variable, args[1], args[2], this.frame);
            }
            default:
                break;
        }
        // The name is normalized here and registerFunction stores normalized names, so "q.all" and
        // "query.all" resolve to the same class.
        Class<? extends Function> function = this.functions.get(name);
        if (function != null) {
            // A function name without parentheses is called with no arguments; the Function
            // constructor then enforces its required count.
            IValue[] args = peek().is("(") ? arguments(token, -1) : new IValue[0];
            return call(function, args, name, token);
        }
        // An unregistered name followed by '(' is a definite error rather than a variable.
        if (peek().is("(")) {
            throw new MolangSyntaxException("Unknown function " + name, token.position(), false);
        }
        if (name.startsWith("temp.")) {
            // computeIfAbsent gives every mention of one temp name the same node, so writes and
            // reads within the program share it.
            return this.locals.computeIfAbsent(name, MolangLocalVariable::new);
        }
        return name.startsWith("array.") ? MolangArrayReference.of(name) : MolangScopedVariable.of(name);
    }

    /** A parenthesized argument list; {@code count} is the exact number required, or -1 for any. */
    private IValue[] arguments(MolangToken call, int count) {
        expect("(");
        List<IValue> args = new ArrayList<>();
        // "f()" gives no arguments; a trailing comma, as in "f(1,)", fails when expression() meets
        // ')'.
        if (!accept(")")) {
            do {
                args.add(expression());
            } while (accept(","));
            expect(")");
        }
        // The count is checked after parsing, so the error points at the call name; -1 skips the
        // check.
        if (count >= 0 && args.size() != count) {
            throw new MolangSyntaxException(call.text() + " takes " + count + " arguments, got " + args.size(), call.position(), false);
        }
        return args.toArray(IValue[]::new);
    }

    private static IValue call(Class<? extends Function> function, IValue[] args, String name, MolangToken token) {
        try {
            // getConstructor finds only a public (IValue[], String) constructor.
            return function.getConstructor(IValue[].class, String.class).newInstance(args, name);
        } catch (InvocationTargetException e) {
            // The constructor threw, as Function does when given too few arguments; its message
            // becomes a definite syntax error, and String.valueOf turns a null message into
            // "null".
            throw new MolangSyntaxException(String.valueOf(e.getCause().getMessage()), token.position(), false);
        } catch (ReflectiveOperationException e) {
            // Covers a missing constructor or a class that cannot be instantiated.
            throw new MolangSyntaxException("Cannot create " + name + ": " + e, token.position(), false);
        }
    }

    private MolangToken peek() {
        return this.tokens.get(this.index);
    }

    private MolangToken next() {
        MolangToken token = peek();
        // END is never passed, so peek() after it stays at END.
        if (token.type() != MolangToken.Type.END) {
            this.index++;
        }
        return token;
    }

    private boolean accept(String operator) {
        // The index moves only on a match, so a failed accept leaves the token for the next rule.
        if (peek().is(operator)) {
            this.index++;
            return true;
        }
        return false;
    }

    private void expect(String operator) {
        if (!accept(operator)) {
            throw unexpected(peek());
        }
    }

    private static MolangSyntaxException unexpected(MolangToken token) {
        // An error is retryable exactly when the input ran out, as in "(1 + 2".
        boolean end = token.type() == MolangToken.Type.END;
        return new MolangSyntaxException("Unexpected " + token, token.position(), end);
    }

    /** A binary operator through {@link Operation}, folded when both operands are constants. */
    private static final class Binary implements IValue {

        private final Operation operation;
        /**
         * Not final, since simplify replaces the operands with their simplified forms.
         */
        private IValue left;
        private IValue right;

        Binary(Operation operation, IValue left, IValue right) {
            this.operation = operation;
            this.left = left;
            this.right = right;
        }

        @Override
        public double get() {
            return this.operation.calculate(this.left.get(), this.right.get());
        }

        @Override
        public IValue simplify() {
            this.left = this.left.simplify();
            this.right = this.right.simplify();
            // Only a node whose two operands are both constants folds: in "(1 + 2) * v.x" the sum
            // becomes 3 but the product stays, and "1 / 0" folds to Infinity.
            return this.left instanceof Constant && this.right instanceof Constant ? Constant.of(get()) : this;
        }

        @Override
        public String toString() {
            // Fully parenthesized, e.g. "(1.0 + 2.0)" before folding.
            return "(" + this.left + " " + this.operation.sign + " " + this.right + ")";
        }
    }
}
