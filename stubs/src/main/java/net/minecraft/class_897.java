// Stand-in for the game's entity renderer base (EntityRenderer): draws one kind of entity at the
// pose the dispatcher sets up (the entity's feet, relative to the camera).
package net.minecraft;

public abstract class class_897<E extends class_1297> {

	public abstract void render(E entity, float yaw, float partialTick, class_4587 poseStack, class_4597 buffers, int light);
}
