package mod.azure.azurelib.common.animation;

import java.util.List;

import mod.azure.azurelib.common.animation.pose.AzBoneChain;
import mod.azure.azurelib.common.animation.pose.AzPoseContext;
import mod.azure.azurelib.common.animation.primitive.AzBakedAnimation;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_638;

import org.joml.Vector3f;

/**
 * A client world, a living entity at the origin and an animator posing a small model, as a mod builds them.
 * Bones (pivots in pixels), all under body (0,12,0): head (0,24,0); an arm hanging from upper (0,24,0) to
 * lower (0,16,0) and hand (0,8,0); tail (0,12,4) and tail2 (0,12,10); goal (-8,8,-8).
 */
public final class TestRig {
	public static final class_1299 TYPE = new class_1299(new class_2960("test", "rig"), "Rig", 1, 2, 8);
	public final class_1937 world = new class_638();
	public final class_1309 entity = world.addEntity(new class_1309(TYPE, world));
	public final AzBakedModel model;
	public final AzAnimator<Object, class_1309> animator = new AzAnimator<>();
	private AzPoseContext<class_1309> pose;

	public TestRig(AzBakedAnimation... animations) {
		var body = new AzBone(null, "body", 0, 12, 0, 0, 0, 0);
		new AzBone(body, "head", 0, 24, 0, 0, 0, 0);
		var upper = new AzBone(body, "upper", 0, 24, 0, 0, 0, 0);
		new AzBone(new AzBone(upper, "lower", 0, 16, 0, 0, 0, 0), "hand", 0, 8, 0, 0, 0, 0);
		new AzBone(new AzBone(body, "tail", 0, 12, 4, 0, 0, 0), "tail2", 0, 12, 10, 0, 0, 0);
		new AzBone(body, "goal", -8, 8, -8, 0, 0, 0);
		this.model = new AzBakedModel(List.of(body));
		this.animator.context().boneCache().setActiveModel(this.model);
		this.animator.addAnimations(animations);
		this.animator.context().poseLayer().add(pose -> this.pose = pose);
	}

	public AzBone bone(String name) {
		return this.model.getBoneOrNull(name);
	}

	/** Animates a frame at the current game time. */
	public void frame(float partialTick) {
		this.animator.animate(this.entity, partialTick);
	}

	/** Runs {@code ticks} game ticks, animating a frame after each. */
	public void ticks(int ticks) {
		for (int i = 0; i < ticks; i++) {
			this.world.tick();
			frame(0);
		}
	}

	/** The pose context of the last frame, still reading the live bones. */
	public AzPoseContext<class_1309> pose() {
		return this.pose;
	}

	/** A bone's pivot in model space (blocks, X mirrored), from the live pose. */
	public Vector3f joint(String bone) {
		return AzBoneChain.resolve(this.pose, bone).joint(0, new Vector3f());
	}

	public static float deg(float radians) {
		return (float) Math.toDegrees(radians);
	}
}
