package mod.azure.azurelib.common.animation.pose.secondary;

/**
 * A shape on a bone that a spring chain must not pass through. Points are on the bone, in pixels, like a
 * locator's offset; the radius is in pixels.
 */
public record AzSpringCollider(String bone, float startX, float startY, float startZ, float endX, float endY, float endZ, float radius, Shape shape) {

    /** A sphere around one point. */
    public static AzSpringCollider sphere(String bone, float x, float y, float z, float radius) {
        return new AzSpringCollider(bone, x, y, z, x, y, z, radius, Shape.SPHERE);
    }

    /** A capsule around the segment from start to end. */
    public static AzSpringCollider capsule(String bone, float startX, float startY, float startZ, float endX, float endY, float endZ, float radius) {
        return new AzSpringCollider(bone, startX, startY, startZ, endX, endY, endZ, radius, Shape.CAPSULE);
    }

    public enum Shape {
        SPHERE,
        CAPSULE
    }
}
