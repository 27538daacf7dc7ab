/*
 * Declares the armor-rendering lookups an implementation must provide: a texture picked by slot
 * and an inner-texture flag, an int color for a given layer index, and an optional model.
 */
package mod.azure.azurelib.common.platform.services;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1741;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_572;

import org.jetbrains.annotations.Nullable;

public interface IClientPlatformHelper {

	class_2960 getArmorTexture(class_1309 entity, class_1799 stack, class_1741.class_9196 equippable, boolean innerTexture, class_1304 slot);

	int getArmorLayerColor(class_1309 entity, class_1799 stack, class_1741.class_9196 equippable, int layer);

	/**
	 * May return null, so callers must handle getting no model back.
	 */
	@Nullable class_572<?> getArmorModel(class_1309 entity, class_1799 stack, class_1304 slot, class_572<?> baseModel);
}
