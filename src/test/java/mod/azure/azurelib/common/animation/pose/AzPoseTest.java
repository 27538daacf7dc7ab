/*
 * Tests the pose layer's parts on TestRig models: AzBoneConstraints clamping around the bind pose,
 * AzBoneTransform loading, blending and applying bone values, the stock AzPoseModifiers,
 * AzBoneChain resolving and editing chains, and AzEntityModelSpace converting between model,
 * entity and world space. Tests needing a running animation use playing; the others animate one
 * bare frame so rig.pose() holds a context. Angles are compared in radians, RAD converting from
 * degrees.
 */
package mod.azure.azurelib.common.animation.pose;

import static mod.azure.azurelib.common.animation.TestRig.deg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mod.azure.azurelib.common.animation.TestRig;
import mod.azure.azurelib.common.animation.controller.AzAnimationController;
import mod.azure.azurelib.common.animation.dispatch.AzDispatchSide;
import mod.azure.azurelib.common.animation.dispatch.command.sequence.AzAnimationSequenceBuilder;
import mod.azure.azurelib.common.animation.primitive.AzBakedAnimation;
import mod.azure.azurelib.common.model.AzBone;

import net.minecraft.class_1309;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.junit.jupiter.api.Test;

class AzPoseTest {

	private static final float RAD = (float) (Math.PI / 180);

	/** A rig playing {@code animation} on one controller. */
	private static TestRig playing(AzBakedAnimation animation) {
		var rig = new TestRig(animation);
		var controller = AzAnimationController.builder(rig.animator, "main").build();
		rig.animator.getAnimationControllerContainer().add(controller);
		controller.run(AzDispatchSide.CLIENT, new AzAnimationSequenceBuilder().queue(animation.name(), properties -> properties).build());
		return rig;
	}

	private static void assertVector(float x, float y, float z, Vector3fc actual) {
		assertEquals(x, actual.x(), 1e-4, "x of " + actual);
		assertEquals(y, actual.y(), 1e-4, "y of " + actual);
		assertEquals(z, actual.z(), 1e-4, "z of " + actual);
	}

	@Test
	void constraintsClampAroundTheBindPoseWithXAndYMirrored() {
		var limit = AzBoneConstraints.limit("b", -30, 45, -10, 20, -5, 15);
		var rotation = new Vector3f(40, 40, 40).mul(RAD);
		limit.constrain(rotation, new Vector3f());
		// X and Y limits are negated into bone space, so X -30..45 becomes -45..30 and Y -10..20
		// becomes -20..10 while Z keeps -5..15; 40 degrees on each axis clamps to 30, 10 and 15.
		assertVector(30 * RAD, 10 * RAD, 15 * RAD, rotation);
		limit.constrain(rotation.set(-50, -50, -50).mul(RAD), new Vector3f());
		assertVector(-45 * RAD, -20 * RAD, -5 * RAD, rotation);
		limit.constrain(rotation.set(50 * RAD, 0, 0), new Vector3f(10 * RAD, 0, 0));
		assertEquals(40 * RAD, rotation.x, 1e-5);

		AzBoneConstraints.hingeX("b", -30, 45).constrain(rotation.set(1, 0.3f, 0.3f), new Vector3f(0, 0.1f, 0));
		// A hinge clamps its own axis and pins the other two to the bind: 1 radian on X clamps to
		// 30 degrees, Y returns to 0.1 and Z to 0.
		assertVector(30 * RAD, 0.1f, 0, rotation);
		AzBoneConstraints.hingeY("b", 0, 90).constrain(rotation.set(0.2f, 0.5f, 0), new Vector3f());
		assertVector(0, 0, 0, rotation);
		AzBoneConstraints.hingeZ("b", 0, 90).constrain(rotation.set(0, 0, 2), new Vector3f());
		assertVector(0, 0, 90 * RAD, rotation);

		var rig = playing(AzBakedAnimation.builder("bend", 10).rotation("body", 0, 20, 0, 80).build());
		// The constraint on 'nope', a bone the model lacks, is passed over; body's animated 80 on
		// Z clamps to 45 and its X of 20 returns to the bind 0.
		rig.animator.context().poseLayer().add(AzBoneConstraints.modifier(AzBoneConstraints.limit("nope", 0, 0, 0, 0, 0, 0), AzBoneConstraints.hingeZ("body", 0, 45)));
		rig.ticks(1);
		assertVector(0, 0, 45 * RAD, new Vector3f(rig.bone("body").getRotX(), rig.bone("body").getRotY(), rig.bone("body").getRotZ()));
	}

	@Test
	void boneTransformsLoadBlendOffsetAndApply() {
		var bone = new AzBone(null, "b", 0, 0, 0, 0.5f, 0, 0);
		bone.updatePosition(1, 2, 3);
		bone.updateScale(3, 3, 3);
		// The pose copies the bone's current position (1, 2, 3) and scale 3; the bind copy has
		// rotation 0.5, zero position and unit scale.
		var pose = new AzBoneTransform().setFromBone(bone);
		var bind = new AzBoneTransform().setFromBind(bone);
		assertTrue(pose.matches(bone));
		assertVector(0.5f, 0, 0, bind.rotation());
		assertVector(1, 1, 1, new AzBoneTransform().setFromSnapshot(bone.getInitialAzSnapshot()).scale());

		var blended = new AzBoneTransform().set(bind).blendTowards(pose, 0.5f);
		assertVector(0.5f, 1, 1.5f, blended.position());
		// Half way from bind to pose: position halves to (0.5, 1, 1.5) and scale averages 1 and 3
		// to 2.
		assertVector(2, 2, 2, blended.scale());

		var base = new AzBoneTransform();
		base.scale().set(2);
		base.addOffset(pose, bind, 0.5f);
		assertVector(0.5f, 1, 1.5f, base.position());
		assertVector(0, 0, 0, base.rotation());
		// Position adds half the pose-minus-bind offset, rotation adds nothing because the pose
		// rotation equals the bind's 0.5, and the base scale 2 is multiplied by the halfway scale
		// 2.
		assertVector(4, 4, 4, base.scale());

		bone.resetToBind();
		base.applyToUnmarked(bone);
		assertTrue(base.matches(bone));
		assertFalse(bone.isChanged());
		bone.resetToBind();
		base.applyTo(bone);
		assertTrue(base.matches(bone));
		assertTrue(bone.isChanged());
		base.rotation().x = 0.1f;
		assertFalse(base.matches(bone));
	}

	@Test
	void stockModifiersLookSwayFollowAndSpring() {
		var rig = playing(AzBakedAnimation.builder("move", 100).rotation("upper", 0, 0, 0, 40)
			.rotation("body", 0, 0, 0, 0).rotation("body", 1, 0, 0, 90).rotation("body", 40, 0, 0, 90).rotation("body", 41, 0, 0, 0).build());
		var entity = rig.entity;
		entity.field_6283 = entity.field_6220 = 10;
		entity.field_6241 = entity.field_6259 = 70;
		entity.setRotation(70, 30);
		entity.field_6004 = 30;
		rig.animator.context().poseLayer()
			.add(AzPoseModifiers.<class_1309>headLook("head", "tail").limits(40, 10).invertPitch())
			.add(AzPoseModifiers.headLook("tail2"))
			.add(AzPoseModifiers.sway("goal", 0.2f, 0, 0, 40, 0.25))
			.add(AzPoseModifiers.followRotation("upper", "lower", 0.5f))
			.add(AzPoseModifiers.followRotation("nope", "hand", 1))
			.add(AzPoseModifiers.sway("nope", 1, 1, 1, 10, 0))
			.add(AzPoseModifiers.spring("body"))
			.add(AzPoseModifiers.spring("nope"));
		rig.frame(0);

		// Limited to 40 yaw and 10 pitch, split over two bones, pitch inverted
		assertEquals(5, deg(rig.bone("head").getRotX()), 1e-4);
		// The 60 degrees of head yaw and 30 of pitch clamp to 40 and 10, and each of the two bones
		// takes half, 20 and 5.
		assertEquals(-20, deg(rig.bone("tail").getRotY()), 1e-4);
		// Head yaw 60 from the body and pitch 30 on one bone turn the model's front (-Z) where the entity looks
		var tail2 = rig.bone("tail2");
		var front = AzEntityModelSpace.DEFAULT.modelToEntity(entity, 1, new Matrix4f()
			.rotationZYX(tail2.getRotZ(), tail2.getRotY(), tail2.getRotX()).transformDirection(new Vector3f(0, 0, -1)));
		var look = entity.method_5828(1);
		assertVector((float) look.field_1352, (float) look.field_1351, (float) look.field_1350, front);
		// A quarter-turn phase puts the wave at its crest at time 0
		assertEquals(0.2f, rig.bone("goal").getRotX(), 1e-6);
		assertEquals(20, deg(rig.bone("lower").getRotZ()), 1e-4);
		assertEquals(0, rig.bone("hand").getRotZ());
		assertEquals(0, rig.bone("body").getRotZ());

		rig.ticks(1);
		// The spring trails its 90 degree target, then settles on it
		assertTrue(deg(rig.bone("body").getRotZ()) < 60);
		rig.ticks(9);
		// Ten ticks after the crest are a quarter of the 40-tick period, so the wave crosses zero.
		assertEquals(0, rig.bone("goal").getRotX(), 1e-6);
		rig.ticks(28);
		// At 38 ticks the animation still holds body at 90 between its keys at 1 and 40, and the
		// spring has settled within half a degree.
		assertEquals(90, deg(rig.bone("body").getRotZ()), 0.5);

		// After a gap the spring snaps to the new target instead of swinging to it
		for (int i = 0; i < 30; i++) {
			rig.world.tick();
		}
		rig.frame(0);
		// About 68 ticks in, the animation is past its key at 41, so the new target is 0.
		assertEquals(0, rig.bone("body").getRotZ());
		assertThrows(IllegalArgumentException.class, () -> AzPoseModifiers.sway("body", 1, 0, 0, 0, 0));
	}

	@Test
	void boneChainsResolveQueryEditAndApply() {
		var rig = new TestRig();
		rig.frame(0);
		var pose = rig.pose();
		assertNull(AzBoneChain.resolve(pose));
		assertNull(AzBoneChain.resolve(pose, "nope"));
		// resolve needs at least one name, every name present, and each name a descendant of the
		// one before; it may skip bones in between.
		assertNull(AzBoneChain.resolve(pose, "hand", "upper"));
		assertNull(AzBoneChain.resolve(pose, "head", "hand"));
		var skipping = AzBoneChain.resolve(pose, "upper", "hand");
		assertEquals(2, skipping.size());
		assertSame(rig.bone("upper"), skipping.bone(0).bone());

		var chain = AzBoneChain.resolve(pose, "upper", "lower", "hand");
		// Pivots are in pixels, 16 to a block: upper at 24 is 1.5 and hand at 8 is 0.5.
		assertVector(0, 1.5f, 0, chain.joint(0, new Vector3f()));
		assertVector(0, 0.5f, 0, chain.joint(2, new Vector3f()));
		assertVector(-0.25f, 0.5f, 0, chain.pointOnBone(2, 4, 0, 0, new Vector3f()));
		assertVector(0, -1, 0, chain.directionOnBone(0, 0, -1, 0, new Vector3f()));

		chain.rotateAround(0, 0, 0, 1, (float) Math.PI / 2);
		// A quarter turn about Z through upper's pivot swings lower, 0.5 below it, out to (0.5,
		// 1.5).
		assertVector(0.5f, 1.5f, 0, chain.joint(1, new Vector3f()));
		assertVector(0, 0, (float) Math.PI / 2, chain.rotation(0, new Vector3f()));
		var hand = chain.joint(2, new Vector3f());
		assertTrue(chain.aim(1, hand, new Vector3f(1, 2, 0), 1));
		var half = (float) (0.5 / Math.sqrt(2));
		// Aiming lower points the 0.5-long lower-to-hand segment toward (1, 2), a direction of
		// (0.5, 0.5) from lower's joint, so hand lands 0.5 / sqrt(2) along each axis.
		assertVector(0.5f + half, 1.5f + half, 0, chain.joint(2, hand));
		// Already aimed, a second aim changes nothing and returns false.
		assertFalse(chain.aim(1, hand, new Vector3f(1, 2, 0), 1));

		chain.constrain(0, AzBoneConstraints.hingeZ("lower", 0, 0));
		// A constraint naming lower has no effect on index 0, the upper bone.
		assertEquals((float) Math.PI / 2, chain.rotation(0, new Vector3f()).z, 1e-5);
		chain.constrain(0, AzBoneConstraints.hingeZ("upper", 0, 45));
		assertEquals(45 * RAD, chain.rotation(0, new Vector3f()).z, 1e-5);
		// Candidates reach the bones only on apply
		assertEquals(0, rig.bone("upper").getRotZ());
		chain.apply();
		assertEquals(45 * RAD, rig.bone("upper").getRotZ(), 1e-5);
		assertEquals(45 * RAD, rig.bone("lower").getRotZ(), 1e-5);
		assertEquals(0, rig.bone("body").getRotZ());
	}

	@Test
	void aimAtTheOppositeDirectionTurnsAHalfTurn() {
		var rig = new TestRig();
		rig.frame(0);
		var chain = AzBoneChain.resolve(rig.pose(), "upper", "lower", "hand");
		var hand = chain.joint(2, new Vector3f());
		assertTrue(chain.aim(1, hand, new Vector3f(0, 2, 0), 1));
		// Aiming straight away from the hand turns lower a half turn, moving hand from 0.5 to 1.5;
		// aiming back down at weight 0.5 then makes a quarter turn.
		assertVector(0, 1.5F, 0, chain.joint(2, hand));
		assertTrue(chain.aim(1, hand, new Vector3f(0, 0, 0), 0.5F));
		assertVector(0.5F, 1, 0, chain.joint(2, hand));
	}

	@Test
	void modelSpaceAgreesWithTheBoneMatrixFrames() {
		var rig = playing(AzBakedAnimation.builder("pose", 10).rotation("body", 0, 10, 20, 30).position("body", 0, 2, 1, -3)
			.rotation("upper", 0, -40, 15, 5).scale("upper", 0, 1, 2, 1).build());
		rig.entity.setPos(3, 64, -2);
		rig.entity.field_6283 = rig.entity.field_6220 = 35;
		rig.ticks(1);

		// The renderer's matrix down to the lower arm's pivot: render yaw, then per bone offset, pivot, rotation, scale
		var matrix = new Matrix4f().rotateY((180 - 35) * RAD);
		for (var name : new String[] {"body", "upper", "lower"}) {
			var bone = rig.bone(name);
			if (name.equals("lower")) {
				matrix.translate(bone.getPivotX() / 16, bone.getPivotY() / 16, bone.getPivotZ() / 16);
				break;
			}
			matrix.translate(-bone.getPosX() / 16, bone.getPosY() / 16, bone.getPosZ() / 16)
				.translate(bone.getPivotX() / 16, bone.getPivotY() / 16, bone.getPivotZ() / 16)
				.rotateZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX())
				.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ())
				.translate(-bone.getPivotX() / 16, -bone.getPivotY() / 16, -bone.getPivotZ() / 16);
		}
		var expected = matrix.transformPosition(new Vector3f());
		var joint = rig.joint("lower");
		var space = AzEntityModelSpace.DEFAULT;
		// The chain's joint, taken from model to entity space, must land where the matrix puts
		// lower's pivot.
		assertVector(expected.x, expected.y, expected.z, space.modelToEntity(rig.entity, 0, new Vector3f(joint)));

		var world = space.modelToWorld(rig.entity, 0, joint);
		assertEquals(3 + expected.x, world.field_1352, 1e-4);
		// modelToWorld adds the entity's position, 3 on X, and worldToModel takes the point back
		// to the joint.
		assertVector(joint.x, joint.y, joint.z, space.worldToModel(rig.entity, 0, world.field_1352, world.field_1351, world.field_1350, new Vector3f()));
	}
}
