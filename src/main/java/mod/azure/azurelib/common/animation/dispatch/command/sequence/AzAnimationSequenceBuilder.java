/*
 * Collects queued animation names with their property operators and one timing, then hands them to
 * a sequence, which copies the list so later queue calls leave built sequences unchanged.
 */
package mod.azure.azurelib.common.animation.dispatch.command.sequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import mod.azure.azurelib.common.animation.controller.AzAnimationProperties;

/**
 * Builds an {@link AzAnimationSequence}.
 */
public final class AzAnimationSequenceBuilder {
	private final List<AzAnimationSequence.Entry> entries = new ArrayList<>();
	/**
	 * Used unless timing is called; a later call replaces an earlier one.
	 */
	private AzSequenceTiming timing = AzSequenceTiming.DEFAULT;

	/** Queues an animation whose properties are the controller's, changed by {@code properties}. */
	public AzAnimationSequenceBuilder queue(String animationName, UnaryOperator<AzAnimationProperties> properties) {
		// Names are not checked here; when playing, a controller logs and skips any name its
		// animator lacks.
		this.entries.add(new AzAnimationSequence.Entry(Objects.requireNonNull(animationName, "animationName"), Objects.requireNonNull(properties, "properties")));
		return this;
	}

	public AzAnimationSequenceBuilder timing(AzSequenceTiming timing) {
		this.timing = Objects.requireNonNull(timing, "timing");
		return this;
	}

	public AzAnimationSequence build() {
		return new AzAnimationSequence(this.entries, this.timing);
	}
}
