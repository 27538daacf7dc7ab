// Stand-in for the game's entity render dispatcher (EntityRenderDispatcher): maps entity types to
// renderers, renders an entity relative to the camera and holds whether hitboxes are shown.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_898 {

	private final Map<class_1299, class_897<?>> renderers = new HashMap<>();
	private boolean renderHitboxes;

	public void register(class_1299 type, class_897<?> renderer) {
		renderers.put(type, renderer);
	}

	/// Whether hitboxes are shown (the game's debug key toggles it).
	public boolean method_3958() {
		return renderHitboxes;
	}

	public void method_3955(boolean renderHitboxes) {
		this.renderHitboxes = renderHitboxes;
	}

	@Nullable
	public class_897<?> method_3953(class_1297 entity) {
		return renderers.get(entity.method_5864());
	}

	/// Renders {@code entity} at its lerped position relative to the camera; false when no renderer is registered.
	@SuppressWarnings("unchecked")
	public <E extends class_1297> boolean render(E entity, float partialTick, class_4587 poseStack, class_4597 buffers, int light) {
		class_897<E> renderer = (class_897<E>) method_3953(entity);
		if (renderer == null) {
			return false;
		}
		class_243 offset = entity.method_30950(partialTick).method_1020(class_310.method_1551().field_1773.method_19418().method_19326());
		poseStack.method_22903();
		poseStack.method_46416((float) offset.field_1352, (float) offset.field_1351, (float) offset.field_1350);
		renderer.render(entity, class_3532.method_17821(partialTick, entity.prevYaw, entity.method_36454()), partialTick, poseStack, buffers, light);
		poseStack.method_22909();
		return true;
	}
}
