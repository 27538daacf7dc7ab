package mod.azure.azurelib.common.animation.pose.secondary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mod.azure.azurelib.common.animation.TestRig;
import mod.azure.azurelib.common.animation.pose.AzBoneChain;

import net.minecraft.class_1309;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class AzSpringBoneTest {

	/** The tail's tip in model space: 6 pixels down the second tail bone, at rest (0, 0.75, 1). */
	private static Vector3f tip(TestRig rig) {
		return AzBoneChain.resolve(rig.pose(), "tail2").pointOnBone(0, 0, 0, 6, new Vector3f());
	}

	private static TestRig rig(AzSpringBone.Builder<class_1309> spring) {
		var rig = new TestRig();
		rig.animator.context().poseLayer().add(spring.tip(0, 0, 6).build());
		return rig;
	}

	@Test
	void tailSagsUnderGravityAndTrailsTheBody() {
		var rig = rig(AzSpringBone.<class_1309>chain("tail", "tail2").gravity(0.05f).stiffness(0.3f).damping(0.4f));
		rig.ticks(1);
		assertEquals(0.75f, tip(rig).y, 1e-5);
		rig.ticks(60);
		var settled = tip(rig);
		assertTrue(settled.y < 0.7f, settled::toString);
		rig.ticks(1);
		assertTrue(settled.distance(tip(rig)) < 1e-3);

		// Moving sideways (+x in the world) leaves the tip behind: -x in entity space is +x in model space
		var moving = rig(AzSpringBone.<class_1309>chain("tail", "tail2"));
		var still = moving.world.addEntity(new class_1309(TestRig.TYPE, moving.world));
		for (int i = 1; i <= 10; i++) {
			moving.world.tick();
			moving.entity.setPos(0.1 * i, 0, 0);
			moving.animator.animate(still, 0);
			moving.frame(0);
		}
		assertTrue(tip(moving).x > 0.05f, () -> tip(moving).toString());
		moving.animator.animate(still, 0);
		assertEquals(0, tip(moving).distance(0, 0.75f, 1), 1e-5);
		moving.ticks(80);
		assertEquals(0, tip(moving).distance(0, 0.75f, 1), 1e-3);

		// No inertia: the tail moves with the body
		var carried = rig(AzSpringBone.<class_1309>chain("tail", "tail2").inertia(0));
		carried.ticks(1);
		carried.entity.setPos(1, 0, 0);
		carried.ticks(1);
		assertEquals(0, tip(carried).distance(0, 0.75f, 1), 1e-5);
	}

	@Test
	void collidersAndTheGroundHoldTheTailUp() {
		var free = rig(AzSpringBone.<class_1309>chain("tail", "tail2").gravity(0.3f));
		free.ticks(40);
		assertTrue(free.joint("tail2").y < 0.4f);

		var colliders = new AzSpringCollider[] {
			AzSpringCollider.sphere("body", 0, -4, 5, 3),
			AzSpringCollider.capsule("body", -8, -4, 5, 8, -4, 5, 3),
			AzSpringCollider.sphere("nope", 0, 0, 0, 3)
		};
		for (int i = 0; i < 2; i++) {
			var held = rig(AzSpringBone.<class_1309>chain("tail", "tail2").gravity(0.3f).collider(colliders[i], colliders[2]));
			held.ticks(40);
			// The second tail bone rests on the shape, which sits where it would hang
			assertTrue(held.joint("tail2").y > 0.5f, () -> held.joint("tail2").toString());
		}

		// Particles of radius 4 pixels stay a quarter block above the feet
		var grounded = rig(AzSpringBone.<class_1309>chain("tail", "tail2").gravity(0.3f).radius(4).ground(true));
		grounded.ticks(40);
		assertEquals(0.25f, tip(grounded).y, 1e-3);

		var missing = rig(AzSpringBone.<class_1309>chain("tail", "nope").gravity(0.3f));
		missing.ticks(5);
		assertEquals(0, tip(missing).distance(0, 0.75f, 1), 1e-6);
	}
}
