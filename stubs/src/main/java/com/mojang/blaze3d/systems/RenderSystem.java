// Stand-in for the game's render state (RenderSystem): the vertex sorting of the current projection.
package com.mojang.blaze3d.systems;

import net.minecraft.class_8251;

public final class RenderSystem {

	private static class_8251 vertexSorting = class_8251.field_43360;

	private RenderSystem() {
	}

	public static class_8251 getVertexSorting() {
		return vertexSorting;
	}

	public static void setVertexSorting(class_8251 sorting) {
		vertexSorting = sorting;
	}
}
