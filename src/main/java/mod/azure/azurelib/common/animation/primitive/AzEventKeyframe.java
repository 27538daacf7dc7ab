package mod.azure.azurelib.common.animation.primitive;

/**
 * An event keyframe: data handed to the controller's keyframe handler when the playhead passes its time.
 */
public record AzEventKeyframe(double time, String data) {}
