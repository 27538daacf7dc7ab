/*
 * Tests the Molang parser end to end. Expressions are parsed into IValue programs and read with
 * get, or evaluated into a MolangSlot when the result is a string. MolangScope and
 * MolangQueryContext each have a current value that push replaces and restore puts back. PARSER is
 * the shared INSTANCE, so values given to setValue stay for later tests.
 */
package mod.azure.azurelib.core.molang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.compile.MolangSyntaxException;
import mod.azure.azurelib.core.molang.runtime.MolangArrayReference;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import org.junit.jupiter.api.Test;

class MolangParserTest {

	private static final MolangParser PARSER = MolangParser.INSTANCE;

	private static double eval(String expression) {
		return PARSER.parse(expression).get();
	}

	private static Object object(String expression) {
		var slot = new MolangSlot();
		MolangSlot.evaluate(PARSER.parse(expression), slot);
		return slot.object();
	}

	/// Evaluates [value] with [scope] current.
	private static double in(MolangScope scope, IValue value) {
		// Restoring in finally keeps a throwing evaluation from leaving this scope current.
		var previous = MolangScope.push(scope);
		try {
			return value.get();
		} finally {
			MolangScope.restore(previous);
		}
	}

	@Test
	void evaluatesPrograms() {
		MolangArrayReference.register("array.list", () -> new MolangArray(List.of(10, 20, 30)));
		PARSER.setValue("q.driven_time", () -> 12.5);

		assertEquals(7, eval("t.a = 2; t.b = t.a * 3 + 1; return t.b;"));
		// v.speed is unset, so ?? falls back to 5. The counters below rely on unset temporaries
		// reading as 0.
		assertEquals(5, eval("v.speed ?? 5"));
		assertEquals(1, eval("q.any(2, 1, 2)"));
		assertEquals(0, eval("q.all(2, 2, 1)"));
		assertEquals(3, eval("loop(3, { t.n = t.n + 1; }); t.n"));
		assertEquals(3, eval("for_each(t.e, array.list, { t.c = t.c + 1; }); t.c"));
		assertEquals(60, eval("for_each(t.e, array.list, { t.s = t.s + t.e; }); t.s"));
		assertEquals("yes", object("'a' == 'a' ? 'yes' : 'no'"));
		// Index 5 wraps over three elements to index 2, which holds 30.
		assertEquals(30, eval("array.list[5]"));
		assertEquals(12.5, eval("query.driven_time"));

		var context = new MolangQueryContext() {
			@Override
			public double thisValue() {
				return 4;
			}
		};
		var previous = MolangQueryContext.push(context);
		try {
			assertEquals(8, eval("this * 2"));
		} finally {
			MolangQueryContext.restore(previous);
		}

		var increment = PARSER.parse("v.count = v.count + 1");
		var first = new MolangScope();
		var second = new MolangScope();
		in(first, increment);
		// Each scope keeps its own v.count, so two runs in the first scope give 2 and one run in
		// the second gives 1.
		assertEquals(2, in(first, increment));
		assertEquals(1, in(second, increment));
	}

	@Test
	void controlFlowUnwindsAndResetsEachEvaluation() {
		assertEquals(3, eval("loop(10, { t.i = t.i + 1; t.i == 3 ? break; }); t.i"));
		// t.k runs from 1 to 4. The first two passes continue before counting, so t.c reaches 2.
		assertEquals(2, eval("loop(4, { t.k = t.k + 1; t.k <= 2 ? continue; t.c = t.c + 1; }); t.c"));

		var returning = PARSER.parse("loop(5, { t.n = t.n + 1; t.n == 2 ? { return t.n * 10; }; }); 99");
		// return leaves at t.n 2, so 99 is never reached. The second get also gives 20 because
		// temporaries start afresh on each evaluation.
		assertEquals(20, returning.get());
		assertEquals(20, returning.get());
	}

	@Test
	void precedenceAndAssociativity() {
		// ^ binds tighter than *: 3 ^ 2 is 9, 2 * 9 is 18, and adding 1 gives 19. It also binds
		// tighter than unary minus, so -2 ^ 2 is -4.
		assertEquals(19, eval("1 + 2 * 3 ^ 2"));
		assertEquals(-4, eval("-2 ^ 2"));
		assertEquals(3, eval("10 - 4 - 3"));
		assertEquals(1, eval("7 % 3"));
		assertEquals(1, eval("1 + 1 == 2 && 3 > 2"));
		assertEquals(1, eval("0 || 1 && 1"));
		// The ternary groups to the right, so 0 ? 2 : (0 ? 3 : 4) gives 4. Without an else, the
		// value is 0.
		assertEquals(4, eval("0 ? 2 : 0 ? 3 : 4"));
		assertEquals(0, eval("0 ? 2"));
		assertEquals(2, eval("!0 + 1"));
		// In doubles 0.1 + 0.2 is not exactly 0.3, so == compares with a tolerance.
		assertEquals(1, eval("0.1 + 0.2 == 0.3"));
		assertEquals(1, eval("'a' != 'b'"));
		assertEquals(0, eval("1 == 'a'"));
		assertEquals(6, eval("t.x = t.y = 3; t.x + t.y"));
		// Names are case-insensitive, and temp is the long form of t.
		assertEquals(3, eval("T.A = 3; temp.a"));
	}

	@Test
	void shortCircuitSkipsTheUntakenOperand() {
		assertEquals(0, eval("0 && (t.hit = 1); 1 || (t.hit = 1); 1 ? 0 : (t.hit = 1); t.hit"));
		assertEquals(0, eval("t.set = 1; t.set ?? (t.hit = 1); t.hit"));
		assertEquals(5, eval("t.unset ?? t.other ?? 5"));
	}

	@Test
	void scopedNamesFallBackToTheDrivenStore() {
		var read = PARSER.parse("v.fallback_probe");
		var coalesced = PARSER.parse("v.fallback_probe ?? -1");
		var scope = new MolangScope();
		// With nothing set in the scope or the store, ?? yields -1.
		assertEquals(-1, in(scope, coalesced));

		PARSER.setValue("variable.fallback_probe", () -> 4);
		assertEquals(4, in(scope, read));
		assertEquals(4, in(scope, coalesced));

		in(scope, PARSER.parse("v.fallback_probe = 9"));
		assertEquals(9, in(scope, read));
		// An assignment shadows the store only within that scope, so a fresh scope still reads 4.
		assertEquals(4, in(new MolangScope(), read));

		// v. and variable. reach the same store entry, so this replaces the 4.
		PARSER.setValue("v.fallback_probe", () -> 6);
		assertEquals(6, in(new MolangScope(), read));
	}

	@Test
	void indexWrapsAroundTheArray() {
		MolangArrayReference.register("array.wrap", () -> new MolangArray(List.of(1, 2, 3)));
		assertEquals(3, eval("array.wrap[-1]"));
		// Indices are floored before they wrap. -2.5 becomes -3, which wraps to index 0 (value 1),
		// and 1.9 becomes 1 (value 2).
		assertEquals(1, eval("array.wrap[-2.5]"));
		assertEquals(2, eval("array.wrap[1.9]"));
		assertEquals(0, eval("array.unregistered[0]"));
		assertEquals("b", object("array.wrap[0] == 1 ? 'b' : 'c'"));
	}

	@Test
	void incompleteInputIsRetryable() {
		// Each source ends early, so more input could complete it and the error is retryable.
		for (var source : List.of("1 +", "(1", "{ t.a = 1", "q.any(1, ", "'open", "a[1", "t.a =")) {
			var error = assertThrows(MolangSyntaxException.class, () -> PARSER.parse(source), source);
			assertTrue(error.isRetryable(), source);
		}
	}

	@Test
	void malformedInputIsDefinite() {
		// Here no added text could repair the source, so the error is definite.
		for (var source : List.of("1 )", "1 2", "q.no_such_function(1)", "1 = 2", "q.x = 1", "for_each(1, array.wrap, 0)", "1 # 2")) {
			var error = assertThrows(MolangSyntaxException.class, () -> PARSER.parse(source), source);
			assertFalse(error.isRetryable(), source);
		}
	}

	@Test
	void argumentCountsAreChecked() {
		for (var source : List.of("q.any(1)", "query.all()", "loop(1)", "loop(1, 2, 3)", "for_each(t.e, array.wrap)")) {
			var error = assertThrows(MolangSyntaxException.class, () -> PARSER.parse(source), source);
			assertFalse(error.isRetryable(), source);
		}
	}
}
