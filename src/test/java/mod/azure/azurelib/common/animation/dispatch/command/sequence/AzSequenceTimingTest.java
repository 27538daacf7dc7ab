/*
 * Checks what AzSequenceTiming's builder keeps, clamps and rejects, how lengths come from a fixed
 * map, a resolver or neither, and that toBuilder makes an independent copy.
 */
package mod.azure.azurelib.common.animation.dispatch.command.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AzSequenceTimingTest {

	@Test
	void buildsResolvesAndCopies() {
		// Negative transition and start offsets come back as 0, while the negative freeze offset
		// stays -3.
		var timing = AzSequenceTiming.builder()
			.animationSpeed(2)
			.transitionLength(-5)
			.startTickOffset(-1)
			.freezeTickOffset(-3)
			.repeatXTimes(3)
			.reversing(true)
			.lengths(Map.of("walk", 20))
			.lengthResolver(name -> name.equals("run") ? 12 : -1)
			.build();

		assertEquals(2, timing.animationSpeed());
		assertEquals(0, timing.transitionLength());
		assertEquals(0, timing.startTickOffset());
		assertEquals(-3, timing.freezeTickOffset());
		assertEquals(3, timing.repeatXTimes());
		assertTrue(timing.isReversing());
		assertEquals(20, timing.length("walk"));
		assertEquals(12, timing.length("run"));
		// Where neither the map nor the resolver gives a length, the resolver answering -1 here,
		// length is NaN.
		assertTrue(Double.isNaN(timing.length("idle")));

		// The copy adds idle and drops the resolver, so run falls back to NaN while walk and the
		// speed carry over.
		var copy = timing.toBuilder().length("idle", 8).lengthResolver(null).build();
		assertEquals(8, copy.length("idle"));
		assertEquals(20, copy.length("walk"));
		assertTrue(Double.isNaN(copy.length("run")));
		assertEquals(2, copy.animationSpeed());
		assertTrue(Double.isNaN(timing.length("idle")), "the copy leaves the original alone");
	}

	@Test
	void defaultsAndRefusedLengths() {
		var timing = AzSequenceTiming.DEFAULT;
		assertEquals(1, timing.animationSpeed());
		assertEquals(1, timing.repeatXTimes());
		assertEquals(0, timing.transitionLength());
		assertTrue(Double.isNaN(timing.length("walk")));

		var builder = AzSequenceTiming.builder();
		assertThrows(IllegalArgumentException.class, () -> builder.length("walk", -1));
		assertThrows(IllegalArgumentException.class, () -> builder.length("walk", Double.NaN));
		assertThrows(NullPointerException.class, () -> builder.length(null, 1));
	}
}
