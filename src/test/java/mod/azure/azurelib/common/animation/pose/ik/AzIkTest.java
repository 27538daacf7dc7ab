/*
 * Checks the inverse-kinematics pose modifiers by adding one to a fresh TestRig's pose layer,
 * running a tick and reading joints in model space. The two-bone and CCD solvers should put the
 * hand on reachable targets, stretch toward unreachable ones, bend toward a pole and obey a hinge
 * constraint. The target sources tie the goal to a bone, a world point, another entity's eyes or
 * the ground, and leave the hand at (0, 0.5, 0) when their source is missing. Look-at turns a
 * chosen forward axis toward the target over one or more bones.
 */
package mod.azure.azurelib.common.animation.pose.ik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mod.azure.azurelib.common.animation.TestRig;
import mod.azure.azurelib.common.animation.pose.AzBoneChain;
import mod.azure.azurelib.common.animation.pose.AzBoneConstraints;
import mod.azure.azurelib.common.animation.pose.AzEntityModelSpace;
import mod.azure.azurelib.common.animation.pose.AzPoseModifier;

import net.minecraft.class_1309;
import net.minecraft.class_243;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.junit.jupiter.api.Test;

class AzIkTest {

	/**
	 * Bone names in the order every chain builder here receives them; the helpers read the joint
	 * of the last one, the hand.
	 */
	private static final String[] ARM = {"upper", "lower", "hand"};

	/** The hand's model-space pivot after one frame with {@code modifier} on a fresh rig. */
	private static Vector3f hand(AzPoseModifier<class_1309> modifier) {
		return solve(new TestRig(), modifier);
	}

	/**
	 * The modifier joins the pose layer before the tick, so that one tick already carries the
	 * solved pose. Targets are given in pixels and joints come back in blocks with x mirrored: the
	 * target (8, 16, -4) is expected at (-0.5, 1, -0.25).
	 */
	private static Vector3f solve(TestRig rig, AzPoseModifier<class_1309> modifier) {
		rig.animator.context().poseLayer().add(modifier);
		rig.ticks(1);
		return rig.joint("hand");
	}

	private static void assertNear(Vector3fc expected, Vector3fc actual, double tolerance) {
		// Compares the straight-line distance against the tolerance; the message supplier only
		// runs when the assertion fails.
		assertTrue(expected.distance(actual) <= tolerance, () -> "expected " + expected + " but was " + actual);
	}

	@Test
	void twoBoneSolverReachesStretchesAndBendsTowardThePole() {
		assertNear(new Vector3f(-0.5f, 1, -0.25f), hand(AzIkChain.<class_1309>builder(ARM).target(AzIkTargets.model(8, 16, -4)).build()), 1e-3);
		// Out of reach: the arm points straight at the target, fully stretched
		assertNear(new Vector3f(1, 1.5f, 0), hand(AzIkChain.<class_1309>builder(ARM).target(AzIkTargets.model(-32, 24, 0)).build()), 1e-3);

		// The target (0, 12, 0) is 0.75 blocks up, closer than the stretched arm reaches, so the
		// elbow must bend; the sign of the lower joint's z has to follow the pole's side.
		for (int side : new int[] {-1, 1}) {
			var rig = new TestRig();
			var hand = solve(rig, AzIkChain.<class_1309>builder(ARM).solver(AzIkSolvers.twoBone().pole(0, 16, 16 * side)).target(AzIkTargets.model(0, 12, 0)).build());
			assertNear(new Vector3f(0, 0.75f, 0), hand, 1e-3);
			assertEquals(side, Math.signum(rig.joint("lower").z));
		}
	}

	@Test
	void ccdSolverConvergesAndConstraintsHold() {
		// 50 iterations with a 0.01 tolerance converge only approximately, so this check allows
		// 0.01 instead of 1e-3.
		var ccd = AzIkChain.<class_1309>builder(ARM).solver(AzIkSolvers.ccd(50, 0.01f)).target(AzIkTargets.model(8, 16, -4)).build();
		assertNear(new Vector3f(-0.5f, 1, -0.25f), hand(ccd), 0.01);
		// A solver with zero iterations is rejected when it is created.
		assertThrows(IllegalArgumentException.class, () -> AzIkSolvers.ccd(0, 1));

		var rig = new TestRig();
		// The hinge lets the lower bone turn only about X and by at most 10 degrees. The checks
		// below read rotations in radians, so the limit goes through Math.toRadians, and a zero X
		// rotation would show the solver did nothing.
		solve(rig, AzIkChain.<class_1309>builder(ARM).target(AzIkTargets.model(0, 12, 0)).constraint(AzBoneConstraints.hingeX("lower", -10, 10)).build());
		var lower = rig.bone("lower");
		assertEquals(0, lower.getRotY());
		assertEquals(0, lower.getRotZ());
		assertTrue(Math.abs(lower.getRotX()) <= Math.toRadians(10) + 1e-6);
		assertNotEquals(0, lower.getRotX());
	}

	@Test
	void targetsFollowBonesTheWorldEyesAndTheGround() {
		assertNear(new Vector3f(-0.5f, 1, 0), hand(AzIkChain.<class_1309>builder(ARM).target(AzIkTargets.bone("goal", 0, 8, 8)).build()), 1e-3);
		// An unknown bone name gives no goal, and the hand stays where the later missing-source
		// cases also expect it.
		assertNear(new Vector3f(0, 0.5f, 0), hand(AzIkChain.<class_1309>builder(ARM).target(AzIkTargets.bone("nope")).build()), 1e-6);

		// A world point, seen from an entity that stands elsewhere and turned
		var rig = new TestRig();
		rig.entity.setPos(3, 64, -2);
		rig.entity.field_6283 = rig.entity.field_6220 = 35;
		var goal = new class_243(3.2, 65.1, -1.7);
		var hand = solve(rig, AzIkChain.<class_1309>builder(ARM).target(AzIkTargets.world((entity, partialTick) -> goal)).build());
		// Maps the solved hand back to the world with the default model space at partial tick 0;
		// the round trip must land on the goal despite the entity's offset and turn.
		var world = AzEntityModelSpace.DEFAULT.modelToWorld(rig.entity, 0, hand);
		assertEquals(0, world.method_1020(goal).method_1025(new class_243(0, 0, 0)), 1e-5);

		// Another entity's eyes, until it is removed
		rig = new TestRig();
		var other = rig.world.addEntity(new class_1309(TestRig.TYPE, rig.world));
		other.setPos(0.3, -0.5, 0.4);
		var eyes = AzIkChain.<class_1309>builder(ARM).target(AzIkTargets.entityEyes(entity -> other)).build();
		hand = solve(rig, eyes);
		world = AzEntityModelSpace.DEFAULT.modelToWorld(rig.entity, 0, hand);
		assertEquals(0, world.method_1025(other.method_5836(0)), 1e-5);
		// Once the other entity is removed, the next tick must drop the target and return the hand
		// to rest.
		other.discard();
		rig.ticks(1);
		assertNear(new Vector3f(0, 0.5f, 0), rig.joint("hand"), 1e-6);

		// Ground planting lifts the hand by the ground's height above the feet, only on the ground
		rig = new TestRig();
		// With the ground 0.2 above the feet, the hand rises from 0.5 to 0.7.
		rig.world.groundY = 0.2;
		rig.entity.setOnGround(true);
		assertNear(new Vector3f(0, 0.7f, 0), solve(rig, AzIkChain.<class_1309>builder(ARM).target(AzIkTargets.ground(1, 1)).build()), 1e-3);
		rig.entity.setOnGround(false);
		rig.ticks(1);
		assertNear(new Vector3f(0, 0.5f, 0), rig.joint("hand"), 1e-6);
		rig.entity.setOnGround(true);
		// A ground five blocks below the feet also leaves the hand at rest.
		rig.world.groundY = -5;
		rig.ticks(1);
		assertNear(new Vector3f(0, 0.5f, 0), rig.joint("hand"), 1e-6);
	}

	@Test
	void lookAtTurnsTheForwardAxisToTheTargetSharedOverTheChain() {
		var rig = new TestRig();
		rig.animator.context().poseLayer().add(AzLookAt.<class_1309>builder("head").target(AzIkTargets.model(16, 24, 0)).build());
		rig.ticks(1);
		// With the default forward axis, the head's -z direction must point at the target (16, 24,
		// 0) pixels, which is -x in model space.
		assertNear(new Vector3f(-1, 0, 0), AzBoneChain.resolve(rig.pose(), "head").directionOnBone(0, 0, 0, -1, new Vector3f()), 1e-4);

		rig = new TestRig();
		rig.animator.context().poseLayer().add(AzLookAt.<class_1309>builder("body", "head").forward(0, 1, 0).target(AzIkTargets.model(-16, 40, 0)).build());
		rig.ticks(1);
		var chain = AzBoneChain.resolve(rig.pose(), "head");
		// The target (-16, 40, 0) pixels is (1, 2.5, 0) blocks. The expected direction runs from
		// the head's joint, and both bones must carry part of the turn.
		var toTarget = new Vector3f(1, 2.5f, 0).sub(chain.joint(0, new Vector3f())).normalize();
		assertNear(toTarget, chain.directionOnBone(0, 0, 1, 0, new Vector3f()), 1e-4);
		assertNotEquals(0, rig.bone("body").getRotZ());
		assertNotEquals(0, rig.bone("head").getRotZ());
	}
}
