package mod.azure.azurelib.common.animation.primitive;

import java.util.List;

import org.joml.Vector3f;

/**
 * One keyframe of a bone channel: a time in ticks and a value.
 */
public record AzKeyframe(double time, float x, float y, float z) {

	/**
	 * Samples a channel, sorted by time, at {@code time}: linear between the two keyframes around it, held at
	 * the first or last outside them.
	 *
	 * @return {@code false} when the channel has no keyframes
	 */
	public static boolean sample(List<AzKeyframe> keyframes, double time, Vector3f dest) {
		if (keyframes.isEmpty()) {
			return false;
		}

		var previous = keyframes.getFirst();
		if (time <= previous.time) {
			dest.set(previous.x, previous.y, previous.z);
			return true;
		}

		for (var next : keyframes) {
			if (time <= next.time) {
				float t = (float) ((time - previous.time) / (next.time - previous.time));
				dest.set(previous.x + (next.x - previous.x) * t, previous.y + (next.y - previous.y) * t, previous.z + (next.z - previous.z) * t);
				return true;
			}
			previous = next;
		}

		dest.set(previous.x, previous.y, previous.z);
		return true;
	}
}
