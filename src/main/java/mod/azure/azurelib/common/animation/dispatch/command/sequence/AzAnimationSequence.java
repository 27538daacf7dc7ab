package mod.azure.azurelib.common.animation.dispatch.command.sequence;

import java.util.List;
import java.util.function.UnaryOperator;

import mod.azure.azurelib.common.animation.controller.AzAnimationProperties;

/**
 * An immutable list of animations that a controller plays in order, with the timing of the whole sequence.
 * Made by {@link AzAnimationSequenceBuilder}.
 */
public final class AzAnimationSequence {
	private final List<Entry> entries;
	private final AzSequenceTiming timing;

	AzAnimationSequence(List<Entry> entries, AzSequenceTiming timing) {
		this.entries = List.copyOf(entries);
		this.timing = timing;
	}

	public List<Entry> entries() {
		return this.entries;
	}

	public AzSequenceTiming timing() {
		return this.timing;
	}

	/**
	 * One queued animation and how its properties differ from the controller's.
	 */
	public record Entry(String animationName, UnaryOperator<AzAnimationProperties> properties) {}
}
