package mod.azure.azurelib.common.animation.cache;

import mod.azure.azurelib.common.model.AzBakedModel;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the baked model an animator poses; the renderer sets it before animating.
 */
public class AzBoneCache {
	private @Nullable AzBakedModel bakedModel;

	public @Nullable AzBakedModel getBakedModel() {
		return this.bakedModel;
	}

	public void setActiveModel(@Nullable AzBakedModel model) {
		this.bakedModel = model;
	}
}
