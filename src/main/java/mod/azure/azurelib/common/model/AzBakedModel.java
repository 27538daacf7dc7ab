package mod.azure.azurelib.common.model;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A baked model: its top-level bones and every bone by name.
 */
public class AzBakedModel {
	private final UUID modelUUID = UUID.randomUUID();
	private final List<AzBone> topLevelBones;
	private final Map<String, AzBone> bonesByName = new LinkedHashMap<>();

	/**
	 * Bakes a model from its top-level bones; their descendants are found through the children lists, so the
	 * bones must be complete.
	 */
	public AzBakedModel(List<AzBone> topLevelBones) {
		this.topLevelBones = List.copyOf(topLevelBones);

		var pending = new ArrayDeque<>(this.topLevelBones);
		while (!pending.isEmpty()) {
			var bone = pending.poll();
			this.bonesByName.put(bone.getName(), bone);
			pending.addAll(bone.getChildBones());
		}
	}

	/** A per-instance id, so caches keyed by it tell models apart. */
	public UUID getModelUUID() {
		return this.modelUUID;
	}

	public List<AzBone> getTopLevelBones() {
		return this.topLevelBones;
	}

	public @Nullable AzBone getBoneOrNull(String name) {
		return this.bonesByName.get(name);
	}

	public Map<String, AzBone> getBonesByName() {
		return Collections.unmodifiableMap(this.bonesByName);
	}
}
