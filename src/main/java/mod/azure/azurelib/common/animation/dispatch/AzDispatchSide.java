package mod.azure.azurelib.common.animation.dispatch;

/**
 * The side a sequence is dispatched from.
 */
public enum AzDispatchSide {
	/** Played on this client alone. */
	CLIENT
}
