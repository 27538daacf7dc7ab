package mod.azure.azurelib.common.render.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.AzAnimatorAccessor;
import mod.azure.azurelib.common.animation.pose.AzEntityModelSpace;
import mod.azure.azurelib.common.hitbox.client.AzHitboxClientHooks;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.model.AzBone;
import mod.azure.azurelib.common.render.AzRendererPipelineContext;
import mod.azure.azurelib.common.render.AzTranslucencySorter;
import mod.azure.azurelib.common.render.layer.AzRenderLayer;

import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws an entity's baked model as its animator poses it.
 *
 * <p>Each frame the entity gets its animator (made by the factory when it has none), the model is set on the
 * animator's bone cache and animated, and the bones are walked from the entity's feet turned by the render yaw
 * (180 degrees less the body yaw). A bone's matrix is its offset and pivot, its rotation (Z, Y, X) and scale,
 * then the pivot back, on its parent's; tracked bones keep the matrix up to the pivot, relative to the feet, in
 * {@link AzBone#getLocalSpaceMatrix()}. Cubes are drawn through an {@link AzTranslucencySorter} in front of
 * the buffer source, the layers run, and then the hitboxes are captured.</p>
 *
 * @param <E> the entity type
 */
public class AzEntityRenderer<E extends class_1297> extends class_897<E> {
	private final AzBakedModel model;
	private final class_1921 renderType;
	private final Supplier<? extends AzAnimator<UUID, E>> animatorFactory;
	private final List<AzRenderLayer<UUID, E>> layers = new ArrayList<>();
	private final AzTranslucencySorter sorter = new AzTranslucencySorter();

	public AzEntityRenderer(AzBakedModel model, class_1921 renderType, Supplier<? extends AzAnimator<UUID, E>> animatorFactory) {
		this.model = model;
		this.renderType = renderType;
		this.animatorFactory = animatorFactory;
	}

	/// Adds a layer; layers run in the order they were added.
	public AzEntityRenderer<E> addRenderLayer(AzRenderLayer<UUID, E> layer) {
		this.layers.add(layer);
		return this;
	}

	@Override
	public void render(E entity, float yaw, float partialTick, class_4587 poseStack, class_4597 buffers, int light) {
		animate(entity, partialTick);
		this.sorter.begin(buffers, AzTranslucencySorter.DEFAULT_FILTER);
		try {
			var context = new AzRendererPipelineContext<UUID, E>(entity, poseStack, this.sorter, this.renderType, light, class_4608.field_21444);
			this.layers.forEach(layer -> layer.preRender(context));
			pose(entity, partialTick, poseStack, context);
			this.layers.forEach(layer -> layer.render(context));
		} finally {
			this.sorter.end();
		}
		AzHitboxClientHooks.afterEntityRender(entity, this.model, partialTick, buffers, class_310.method_1551().method_1561().method_3958());
	}

	/// Animates and poses the entity without drawing it, then captures its hitboxes.
	public void poseOffscreen(E entity, float partialTick) {
		animate(entity, partialTick);
		pose(entity, partialTick, new class_4587(), null);
		AzHitboxClientHooks.afterOffscreenPose(entity, this.model, partialTick);
	}

	private void animate(E entity, float partialTick) {
		AzAnimator<UUID, E> animator = AzAnimatorAccessor.getOrNull(entity);
		if (animator == null) {
			animator = this.animatorFactory.get();
			((AzAnimatorAccessor) entity).azurelib$setAnimator(animator);
		}
		animator.context().boneCache().setActiveModel(this.model);
		animator.animate(entity, partialTick);
	}

	/// Walks the bones from the pose stack's current pose, the entity's feet; draws only with a context.
	private void pose(E entity, float partialTick, class_4587 poseStack, @Nullable AzRendererPipelineContext<UUID, E> context) {
		var feet = new Matrix4f(poseStack.method_23760().pose()).invert();
		poseStack.method_22903();
		poseStack.method_22907(class_7833.field_40716.rotationDegrees(180 - AzEntityModelSpace.renderYaw(entity, partialTick)));
		for (var bone : this.model.getTopLevelBones()) {
			poseBone(bone, poseStack, feet, context);
		}
		poseStack.method_22909();
	}

	private void poseBone(AzBone bone, class_4587 poseStack, Matrix4f feet, @Nullable AzRendererPipelineContext<UUID, E> context) {
		if (bone.isHidden() && bone.isHidingChildren()) {
			return;
		}
		poseStack.method_22903();
		poseStack.method_46416((bone.getPivotX() - bone.getPosX()) / 16f, (bone.getPivotY() + bone.getPosY()) / 16f, (bone.getPivotZ() + bone.getPosZ()) / 16f);
		poseStack.method_22907(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
		poseStack.method_22905(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
		bone.trackMatrices(feet, poseStack.method_23760().pose());
		poseStack.method_46416(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);

		if (context != null) {
			if (!bone.isHidden()) {
				drawCubes(bone, context);
			}
			for (var layer : this.layers) {
				layer.renderForBone(context, bone);
			}
		}
		for (var child : bone.getChildBones()) {
			poseBone(child, poseStack, feet, context);
		}
		poseStack.method_22909();
	}

	private static void drawCubes(AzBone bone, AzRendererPipelineContext<?, ?> context) {
		var entry = context.poseStack().method_23760();
		var buffer = context.vertexConsumer();
		int light = context.packedLight();
		int overlay = context.packedOverlay();
		var position = new Vector3f();
		var normal = new Vector3f();
		for (var cube : bone.getCubes()) {
			var transform = cube.transform();
			for (var quad : cube.quads()) {
				if (quad == null) {
					continue;
				}
				normal.set(quad.normal());
				if (!transform.identity()) {
					transform.pose().transformDirection(normal);
				}
				for (var vertex : quad.vertices()) {
					position.set(vertex.position());
					if (!transform.identity()) {
						transform.pose().transformPosition(position);
					}
					buffer.method_56824(entry, position.x, position.y, position.z).method_1336(255, 255, 255, 255)
						.method_22913(vertex.u(), vertex.v()).method_60796(overlay & 0xFFFF, overlay >>> 16)
						.method_22921(light & 0xFFFF, light >>> 16).method_60831(entry, normal.x, normal.y, normal.z);
				}
			}
		}
	}
}
