/*
 * Builds animations in code. Builder gathers each bone's keyframes into three lists and the event
 * keyframes in the order they are added. build() sorts every channel and the events by time and
 * copies them into an immutable AzBakedAnimation, so keyframes may be added in any order.
 */
package mod.azure.azurelib.common.animation.primitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A baked animation: its name, its length in ticks, the keyframes of the bones it moves and its event
 * keyframes (sorted by time).
 */
public record AzBakedAnimation(String name, double length, Map<String, AzBoneAnimation> boneAnimations, List<AzEventKeyframe> events) {

	public static Builder builder(String name, double lengthTicks) {
		return new Builder(name, lengthTicks);
	}

	/**
	 * Builds an animation in code, keyframe by keyframe.
	 */
	public static final class Builder {
		private final String name;
		private final double length;
		/**
		 * Each bone maps to three lists in fixed slots: 0 rotation, 1 position, 2 scale;
		 * keyframe() and build() both rely on these indexes.
		 */
		private final Map<String, List<List<AzKeyframe>>> channels = new LinkedHashMap<>();
		private final List<AzEventKeyframe> events = new ArrayList<>();

		private Builder(String name, double length) {
			this.name = name;
			this.length = length;
		}

		/** A rotation keyframe in degrees. */
		public Builder rotation(String bone, double time, float x, float y, float z) {
			return keyframe(bone, 0, new AzKeyframe(time, x, y, z));
		}

		/** A position keyframe in pixels. */
		public Builder position(String bone, double time, float x, float y, float z) {
			return keyframe(bone, 1, new AzKeyframe(time, x, y, z));
		}

		/** A scale keyframe. */
		public Builder scale(String bone, double time, float x, float y, float z) {
			return keyframe(bone, 2, new AzKeyframe(time, x, y, z));
		}

		public Builder event(double time, String data) {
			this.events.add(new AzEventKeyframe(time, data));
			return this;
		}

		private Builder keyframe(String bone, int channel, AzKeyframe keyframe) {
			// The first keyframe of a bone creates all three lists. A bone given only rotation
			// keys still gets empty position and scale channels, and AzKeyframe.sample returns
			// false on those.
			this.channels.computeIfAbsent(bone, ignored -> List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>())).get(channel).add(keyframe);
			return this;
		}

		public AzBakedAnimation build() {
			var bones = new LinkedHashMap<String, AzBoneAnimation>();
			// Both sorts are stable, so two keyframes at the same time keep the order they were
			// added in. For example, scale keys added at 10 then 0 come out as 0 then 10.
			this.channels.forEach((bone, lists) -> bones.put(bone, new AzBoneAnimation(sorted(lists.get(0)), sorted(lists.get(1)), sorted(lists.get(2)))));
			var events = new ArrayList<>(this.events);
			events.sort(Comparator.comparingDouble(AzEventKeyframe::time));
			// The copies keep the built animation unchanged by later calls on this builder.
			return new AzBakedAnimation(this.name, this.length, Map.copyOf(bones), List.copyOf(events));
		}

		private static List<AzKeyframe> sorted(List<AzKeyframe> keyframes) {
			return keyframes.stream().sorted(Comparator.comparingDouble(AzKeyframe::time)).toList();
		}
	}
}
