package mod.azure.azurelib.common.animation.primitive;

import java.util.List;

/**
 * The keyframes of one bone in an animation, each channel sorted by time. Rotations are in degrees in the
 * animation file's frame (X and Y mirrored against the bone's), positions in pixels, scales as factors.
 */
public record AzBoneAnimation(List<AzKeyframe> rotation, List<AzKeyframe> position, List<AzKeyframe> scale) {}
