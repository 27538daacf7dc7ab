/*
 * Builds AzBlendSpace1D and AzBlendSpace2D spaces over the samples of a TestRig, adds their
 * controllers to the animator's container, then sets inputs, weights or fades and ticks the rig to
 * check sample weights, playhead phases and the body rotation that results. The rig helper ties
 * each sample's body angle and length to its index, which the worked values rely on.
 */
package mod.azure.azurelib.common.animation.blend;

import static mod.azure.azurelib.common.animation.TestRig.deg;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mod.azure.azurelib.common.animation.TestRig;
import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.primitive.AzBakedAnimation;

import net.minecraft.class_1309;

import org.junit.jupiter.api.Test;

class AzBlendSpaceTest {

	/**
	 * With names idle, walk and run in that order, idle holds 0 degrees over 10 ticks, walk 40
	 * over 20 and run 80 over 30.
	 */
	private static TestRig rig(String... names) {
		var animations = new AzBakedAnimation[names.length];
		for (int i = 0; i < names.length; i++) {
			// Each sample holds the body at 40 degrees per index, looping over 10 ticks per index
			animations[i] = AzBakedAnimation.builder(names[i], 10 * (i + 1)).rotation("body", 0, 0, 0, 40 * i).build();
		}
		return new TestRig(animations);
	}

	/**
	 * Normalized playhead: the timer position over the current animation's length.
	 */
	private static double phase(AzAnimationController<?> controller) {
		return controller.controllerTimer().position() / controller.currentAnimation().animation().length();
	}

	@Test
	void oneDimensionalSpaceBlendsTwoNeighbouringLoopingSamples() {
		var rig = rig("idle", "walk", "run");
		var blend = AzBlendSpace1D.<class_1309>builder(rig.animator, "loco").sample(1, "walk").sample(2, "run").sample(0, "idle").build();
		blend.addTo(rig.animator.getAnimationControllerContainer());
		// Controllers are named after the space and sample and ordered by sample position, not by
		// the order the samples were added.
		assertEquals(List.of("loco/idle", "loco/walk", "loco/run"), blend.controllers().stream().map(AzAnimationController::name).toList());

		blend.setInput(-1);
		rig.ticks(1);
		// Input outside the samples clamps to the nearest end sample.
		assertArrayEquals(new double[] {1, 0, 0}, blend.weights());
		blend.setInput(3);
		rig.ticks(1);
		assertArrayEquals(new double[] {0, 0, 1}, blend.weights());
		blend.setInput(0.25);
		rig.ticks(1);
		// Only the two samples around the input get weight, 1 - 0.25 and 0.25.
		assertArrayEquals(new double[] {0.75, 0.25, 0}, blend.weights());
		// A quarter of the way from idle (0) to walk (40 degrees)
		assertEquals(10, deg(rig.bone("body").getRotZ()), 1e-4);
		// Layered: walk fully, then half way to run (80 degrees)
		blend.setInput(1.5);
		rig.ticks(1);
		// 40 + (80 - 40) * 0.5 = 60.
		assertEquals(60, deg(rig.bone("body").getRotZ()), 1e-4);

		// Phase-locked samples loop in one normalized phase
		blend.setInput(0.5);
		// 33 ticks take every sample past its own length, the longest being 30, so each has
		// wrapped at least once.
		rig.ticks(33);
		var controllers = blend.controllers();
		assertTrue(controllers.stream().allMatch(controller -> controller.stateMachine().isPlaying()));
		assertEquals(blend.phase(), phase(controllers.get(0)), 1e-9);
		assertEquals(blend.phase(), phase(controllers.get(1)), 1e-9);
		assertEquals(blend.phase(), phase(controllers.get(2)), 1e-9);
		assertTrue(blend.phase() < 1);

		// Overall weight scales the samples; the fade runs from the next frame
		blend.setInput(0.25);
		blend.setWeight(0.5);
		rig.ticks(1);
		// Input 0.25 gives 10 degrees, halved by the weight of 0.5.
		assertEquals(5, deg(rig.bone("body").getRotZ()), 1e-4);
		blend.fadeWeight(0, 10);
		rig.ticks(6);
		// The fade from 0.5 to 0 over 10 ticks starts on the first of these ticks, so six ticks
		// cover 5 steps of 0.05 each.
		assertEquals(0.25, blend.weight(), 1e-9);
		rig.ticks(5);
		assertEquals(0, blend.weight());
		assertEquals(0, rig.bone("body").getRotZ());

		// Adding the same space twice throws, and a space with no samples is refused at build.
		assertThrows(IllegalStateException.class, () -> blend.addTo(rig.animator.getAnimationControllerContainer()));
		assertThrows(IllegalArgumentException.class, () -> AzBlendSpace1D.<class_1309>builder(rig.animator, "empty").build());
	}

	@Test
	void unsyncedSamplesKeepTheirOwnPlayheadsAndSmoothingEasesTheInput() {
		var rig = rig("idle", "walk");
		var blend = AzBlendSpace1D.<class_1309>builder(rig.animator, "loco").sample(0, "idle").sample(1, "walk").syncPhase(false).smoothing(10).build();
		blend.addTo(rig.animator.getAnimationControllerContainer());
		// Idle is 25 mod 10 = 5 in and walk 25 mod 20 = 5 in, so positions agree while phases 0.5
		// and 0.25 differ.
		rig.ticks(26);
		// 25 ticks after the first frame: idle (20 long) is 5 in, walk (10 long) is 5 in
		assertEquals(5, blend.controllers().get(0).controllerTimer().position(), 1e-9);
		assertEquals(5, blend.controllers().get(1).controllerTimer().position(), 1e-9);
		assertNotEquals(phase(blend.controllers().get(0)), phase(blend.controllers().get(1)));

		blend.setInput(1);
		rig.ticks(1);
		// One tick from 0 toward 1 with smoothing 10 moves the input 1 - exp(-0.1), about 0.095.
		assertEquals(1 - Math.exp(-0.1), blend.input(), 1e-9);
	}

	@Test
	void twoDimensionalSpaceUsesGradientBands() {
		var rig = rig("idle", "right", "left", "forward", "back", "ne", "nw", "se", "sw");
		var plus = AzBlendSpace2D.<class_1309>builder(rig.animator, "plus").sample(0, 0, "idle").sample(1, 0, "right").sample(-1, 0, "left").sample(0, 1, "forward").sample(0, -1, "back").build();
		// A one-element array lets the input lambdas read a value the test changes later; it
		// starts as NaN.
		double[] input = {Double.NaN};
		var square = AzBlendSpace2D.<class_1309>builder(rig.animator, "square").input((entity, partialTick) -> input[0], (entity, partialTick) -> input[0])
			.sample(1, 1, "ne").sample(-1, 1, "nw").sample(1, -1, "se").sample(-1, -1, "sw").build();
		plus.addTo(rig.animator.getAnimationControllerContainer());
		square.addTo(rig.animator.getAnimationControllerContainer());

		plus.setInput(0.5, 0);
		rig.ticks(1);
		// Half way along X from idle at the origin to right at (1, 0).
		assertArrayEquals(new double[] {0.5, 0.5, 0, 0, 0}, plus.weights(), 1e-9);
		assertEquals(0.5, plus.inputX());
		// With no usable band weight the first sample takes it all
		assertArrayEquals(new double[] {1, 0, 0, 0}, square.weights());

		plus.setInput(0, 0);
		input[0] = 0;
		rig.ticks(1);
		assertArrayEquals(new double[] {1, 0, 0, 0, 0}, plus.weights(), 1e-9);
		// At the centre of the four corners each sample gets an equal quarter.
		assertArrayEquals(new double[] {0.25, 0.25, 0.25, 0.25}, square.weights(), 1e-9);
		input[0] = 1;
		rig.ticks(1);
		// Input (1, 1) sits on ne.
		assertArrayEquals(new double[] {1, 0, 0, 0}, square.weights(), 1e-9);
	}
}
