package mod.azure.azurelib.common.animation.controller;

import mod.azure.azurelib.common.animation.primitive.AzBakedAnimation;

/**
 * The animation a controller is playing and its effective properties.
 */
public record AzQueuedAnimation(AzBakedAnimation animation, AzAnimationProperties properties) {}
