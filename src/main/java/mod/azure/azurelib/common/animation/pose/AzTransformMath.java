package mod.azure.azurelib.common.animation.pose;

/**
 * Single-channel transform operations, named by their channel convention so call sites cannot
 * confuse a rotation lerp with an additive one.
 *
 * <p>Rotations and positions are additive: a delta against the bind value is added on top of the
 * base. Scale is <em>multiplicative</em>, so its contribution is a ratio against the bind scale.
 */
public final class AzTransformMath {

    private AzTransformMath() {
    }

    /** Linear blend toward {@code to}: {@code from + (to - from) * weight}. */
    public static float blend(float from, float to, float weight) {
        return from + (to - from) * weight;
    }

    /**
     * Additive contribution of one source onto a base rotation/position channel:
     * {@code base + (value - bind) * weight}. A zero weight leaves the base untouched.
     */
    public static float additive(float base, float value, float bind, float weight) {
        return base + (value - bind) * weight;
    }

    /**
     * Additive scale contribution: {@code base * lerp(1, value/bind, weight)} — the multiplicative
     * analogue of {@link #additive} (a zero weight leaves the base untouched). The ratio is taken
     * through {@link #ratio}.
     */
    public static float additiveScale(float base, float value, float bind, float weight) {
        return base * blend(1f, ratio(value, bind), weight);
    }

    /**
     * The value/bind ratio for multiplicative channels. A zero bind scale yields {@code value}
     * itself instead of an infinite or NaN stretch.
     */
    public static float ratio(float value, float bindScale) {
        return bindScale == 0f ? value : value / bindScale;
    }
}
