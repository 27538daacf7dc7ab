/*
 * Drives AzAnimator through TestRig: each test registers controllers or pose modifiers on the
 * rig's animator, advances the world with ticks or animates bare frames, and asserts bone values,
 * fired keyframe events or what a pose modifier was handed. Controllers are added to the
 * animator's container before a sequence is run on them, and every assertion on bones reads the
 * rig's live model bones.
 */
package mod.azure.azurelib.common.animation;

import static java.util.function.UnaryOperator.identity;
import static mod.azure.azurelib.common.animation.TestRig.deg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import mod.azure.azurelib.common.animation.blend.AzBlendSpace1D;
import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequenceBuilder;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzSequenceTiming;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehaviors;
import mod.azure.azurelib.common.animation.primitive.AzBakedAnimation;

import net.minecraft.class_1309;

import org.junit.jupiter.api.Test;

class AzAnimatorTest {

	/**
	 * Builds an animation of the given length whose only key is a body Z rotation at time 0, so
	 * every frame of it holds the body at rotZ degrees.
	 */
	private static AzBakedAnimation hold(String name, double length, float rotZ) {
		return AzBakedAnimation.builder(name, length).rotation("body", 0, 0, 0, rotZ).build();
	}

	/**
	 * Adds the controller to the animator's container, then runs the built sequence on it on the
	 * client side; the controller is returned so a test can set its weight or read its state.
	 */
	private static AzAnimationController<class_1309> play(TestRig rig, String name, AzAnimationSequenceBuilder sequence) {
		var controller = AzAnimationController.builder(rig.animator, name).build();
		rig.animator.getAnimationControllerContainer().add(controller);
		controller.run(AzDispatchSide.CLIENT, sequence.build());
		return controller;
	}

	@Test
	void controllersLayerInOrderEachTowardItsSampleByItsWeight() {
		var rig = new TestRig(hold("a", 20, 10), hold("b", 20, 50),
			AzBakedAnimation.builder("mirror", 20).rotation("head", 0, 10, 20, 30).position("head", 0, 1, 2, 3).scale("head", 0, 2, 2, 2).build());
		play(rig, "first", new AzAnimationSequenceBuilder().queue("a", identity()));
		play(rig, "second", new AzAnimationSequenceBuilder().queue("b", identity())).setWeight(0.25);
		play(rig, "third", new AzAnimationSequenceBuilder().queue("mirror", identity()));
		rig.ticks(1);

		// 10 + (50 - 10) * 0.25; bones no controller keys stay at bind
		assertEquals(20, deg(rig.bone("body").getRotZ()), 1e-4);
		assertEquals(0, rig.bone("upper").getRotZ());
		assertFalse(rig.bone("upper").isChanged());
		// Keyframe rotations mirror X and Y into bone space; positions add, scales multiply
		var head = rig.bone("head");
		assertEquals(-10, deg(head.getRotX()), 1e-4);
		assertEquals(-20, deg(head.getRotY()), 1e-4);
		assertEquals(30, deg(head.getRotZ()), 1e-4);
		// Position 1 on a zero bind position gives 1, and scale 2 on a unit bind scale gives 2.
		assertEquals(1, head.getPosX());
		assertEquals(2, head.getScaleY());
		assertTrue(head.isChanged());
	}

	@Test
	void loopingRefiresEventsEachPassAndResetRefiresThem() {
		var events = new ArrayList<String>();
		var rig = new TestRig(AzBakedAnimation.builder("swing", 10).rotation("body", 0, 0, 0, 0).rotation("body", 10, 0, 0, 100).event(5, "step").event(9, "land").build());
		// Each entry pairs the world's method_8510 value at the moment the event fired with the
		// keyframe's data.
		var controller = AzAnimationController.<class_1309>builder(rig.animator, "main").setKeyframeHandler((entity, keyframe) -> events.add(rig.world.method_8510() + ":" + keyframe.data())).build();
		rig.animator.getAnimationControllerContainer().add(controller);
		controller.run(AzDispatchSide.CLIENT, new AzAnimationSequenceBuilder().queue("swing", properties -> properties.withPlayBehavior(AzPlayBehaviors.LOOP)).build());

		// The playhead starts at the first frame after run
		rig.ticks(27);
		// Tick n puts the playhead at n - 1, so step at 5 fires on tick 6 and land at 9 on tick
		// 10; each 10-tick loop adds 10, and the third land, due on tick 30, has not come yet.
		assertEquals(List.of("6:step", "10:land", "16:step", "20:land", "26:step"), events);
		// 6 into the third pass
		assertEquals(60, deg(rig.bone("body").getRotZ()), 1e-3);
		assertTrue(controller.stateMachine().isPlaying());

		// reset() ends the pass: its last event fires, then the pass starts over
		controller.keyframeManager().keyframeCallbackHandler().reset();
		rig.frame(0);
		// Both fire in order on the one frame: land from the pass that ended, then step from the
		// pass that starts over.
		assertEquals(List.of("27:land", "27:step"), events.subList(5, 7));

		// A phase-locked blend space ends each pass by reset(): an event just before the wrap fires once a pass
		var ends = new ArrayList<Long>();
		rig.animator.addAnimations(AzBakedAnimation.builder("pulse", 8).event(7.9, "end").build());
		AzBlendSpace1D.<class_1309>builder(rig.animator, "blend").sample(0, "pulse").controller(builder -> builder.setKeyframeHandler((entity, keyframe) -> ends.add(rig.world.method_8510()))).build()
			.addTo(rig.animator.getAnimationControllerContainer());
		rig.ticks(17);
		// The blend's first frame is on tick 28 with playhead 0; 7.9 is passed at playhead 8 on
		// tick 36 and again 8 ticks later, so the 17 ticks ending on 44 record each pass exactly
		// once.
		assertEquals(List.of(36L, 44L), ends);
	}

	@Test
	void playOnceSequencesAdvanceThenStopAndHonourTheirTiming() {
		var rig = new TestRig(hold("first", 4, 10), hold("second", 4, 20));
		// missing is not among the rig's animations; the assertions expect the sequence to pass
		// from first straight to second.
		var controller = play(rig, "main", new AzAnimationSequenceBuilder().queue("first", identity()).queue("missing", identity()).queue("second", identity()));
		rig.ticks(1);
		assertEquals("first", controller.currentAnimation().animation().name());
		rig.ticks(4);
		assertEquals("second", controller.currentAnimation().animation().name());
		assertEquals(20, deg(rig.bone("body").getRotZ()), 1e-4);

		// Speed, start offset, reversal, repeats and a transition from the pose that was playing
		var ramp = AzBakedAnimation.builder("ramp", 20).rotation("body", 0, 0, 0, 0).rotation("body", 20, 0, 0, 20).build();
		rig.animator.addAnimations(ramp);
		var timing = AzSequenceTiming.builder().animationSpeed(2).startTickOffset(4).reversing(true).repeatXTimes(2).transitionLength(4).build();
		controller.run(AzDispatchSide.CLIENT, new AzAnimationSequenceBuilder().queue("ramp", identity()).timing(timing).build());
		assertEquals(2, controller.effectiveProperties().animationSpeed());
		rig.ticks(1);
		// playhead 4, at the first frame of the fade: still the 20 degrees of "second"
		assertEquals(20, deg(rig.bone("body").getRotZ()), 1e-4);
		rig.ticks(2);
		// playhead 8, reversed 12 degrees, fade half way from 20
		assertEquals(16, deg(rig.bone("body").getRotZ()), 1e-4);
		// Seven ticks at speed 2 move the playhead 14, from 8 to 22, which is 2 past the end of
		// the 20-tick ramp.
		rig.ticks(7);
		// second pass from the start: playhead 2, reversed 18 degrees
		assertTrue(controller.stateMachine().isPlaying());
		assertEquals(18, deg(rig.bone("body").getRotZ()), 1e-3);
		// Ten more ticks take the second pass to 22, past its end; with both repeats used the
		// controller stops, clears its animation and leaves the body at zero.
		rig.ticks(10);
		assertTrue(controller.stateMachine().isStopped());
		assertNull(controller.currentAnimation());
		assertEquals(0, rig.bone("body").getRotZ());
	}

	@Test
	void poseFramesAreDiscontinuousOnFirstUseBackwardsTimeAndLongGaps() {
		var rig = new TestRig();
		var seen = new ArrayList<String>();
		rig.animator.context().poseLayer().add(pose -> seen.add(pose.isDiscontinuous() + "/" + pose.deltaTicks()));
		rig.frame(0);
		rig.frame(0.5f);
		rig.ticks(1);
		rig.frame(0.5f);
		rig.frame(0);
		for (int i = 0; i < 30; i++) {
			rig.world.tick();
		}
		rig.frame(0);
		// The first frame has no predecessor; 0 to 0.5, 0.5 to the next tick's 0, and on to 0.5
		// each advance 0.5; stepping back to 0 of the same tick runs time backwards; 30 ticks
		// without a frame are a long gap.
		assertEquals(List.of("true/0.0", "false/0.5", "false/0.5", "false/0.5", "true/0.0", "true/0.0"), seen);

		// A new model starts the pose over
		seen.clear();
		rig.animator.context().boneCache().setActiveModel(new mod.azure.azurelib.common.model.AzBakedModel(List.of(rig.bone("body"))));
		rig.ticks(1);
		assertEquals(List.of("true/0.0"), seen);
	}

	@Test
	void poseStateIsKeptPerModifierAndAnimatable() {
		var rig = new TestRig();
		var other = rig.world.addEntity(new class_1309(TestRig.TYPE, rig.world));
		var counts = new ArrayList<Integer>();
		rig.animator.context().poseLayer().add(pose -> counts.add(++pose.state(() -> new int[1])[0]));
		// This modifier adds 10 to its own state each frame; none of it shows in counts, so each
		// modifier keeps a separate state.
		rig.animator.context().poseLayer().add(pose -> pose.state(() -> new int[1])[0] += 10);
		rig.frame(0);
		rig.frame(0);
		rig.animator.animate(other, 0);
		rig.frame(0);
		// The rig's entity counts 1 and 2, other starts its own count at 1, and the rig's entity
		// resumes at 3.
		assertEquals(List.of(1, 2, 1, 3), counts);
		assertSame(rig.entity, rig.pose().animatable());
	}
}
