/*
 * An immutable value describing where an attachment hangs: exactly one of a bone name or a locator
 * name, plus offsets and rotations applied from that anchor, and an optional hitbox name.
 * Instances come from the constructor or from the two static factories, which start a Builder
 * whose setters fill the remaining fields before build() runs the constructor's check.
 * toAnchorHitbox turns a bone socket into a hitbox description, and equals and hashCode compare
 * all ten fields, so two sockets built with the same values are interchangeable.
 */
package mod.azure.azurelib.common.socket;

import java.util.Objects;

import mod.azure.azurelib.common.hitbox.AzHitbox;

import org.jetbrains.annotations.Nullable;

/**
 * A named anchor that an entity hangs an attachment on.
 *
 * <p>A socket follows either a bone or a locator, never both. Offsets and rotations are in
 * bedrock units and degrees. An optional {@link #serverHitbox() server hitbox} name lets
 * the socket be resolved through a hitbox when no posed model is available.
 */
public final class AzBoneSocket {

    private final String name;
    @Nullable
    private final String bone;
    @Nullable
    private final String locator;
    private final float offsetX;
    private final float offsetY;
    private final float offsetZ;
    private final float rotationX;
    private final float rotationY;
    private final float rotationZ;
    @Nullable
    private final String serverHitbox;

    public AzBoneSocket(String name, @Nullable String bone, @Nullable String locator, float offsetX, float offsetY,
            float offsetZ, float rotationX, float rotationY, float rotationZ, @Nullable String serverHitbox) {
        this.name = Objects.requireNonNull(name, "name");
        // Comparing the two null tests rejects both the case where both are null and the case
        // where both are set. For example, bone "arm" with a null locator gives false == true,
        // which is false, so it passes.
        if ((bone == null) == (locator == null)) {
            throw new IllegalArgumentException("A socket follows either a bone or a locator");
        }
        this.bone = bone;
        this.locator = locator;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.serverHitbox = serverHitbox;
    }

    public String name() {
        return name;
    }

    @Nullable
    public String bone() {
        return bone;
    }

    @Nullable
    public String locator() {
        return locator;
    }

    public float offsetX() {
        return offsetX;
    }

    public float offsetY() {
        return offsetY;
    }

    public float offsetZ() {
        return offsetZ;
    }

    public float rotationX() {
        return rotationX;
    }

    public float rotationY() {
        return rotationY;
    }

    public float rotationZ() {
        return rotationZ;
    }

    @Nullable
    public String serverHitbox() {
        return serverHitbox;
    }

    /** Starts a socket riding {@code bone}. */
    public static Builder bone(String name, String bone) {
        // A null bone is rejected here with the message "bone". A null name is caught later, in
        // the Builder constructor.
        return new Builder(name, Objects.requireNonNull(bone, "bone"), null);
    }

    /** Starts a socket following {@code locator}, named after it. */
    public static Builder locator(String locator) {
        // The locator string doubles as the socket name. requireNonNull runs while the arguments
        // are evaluated, so a null locator fails with "locator" before the Builder's "name" check
        // is reached.
        return new Builder(locator, null, Objects.requireNonNull(locator, "locator"));
    }

    /**
     * A server-side stand-in: a 1-unit cube anchored at this socket's bone pivot plus
     * its offset.
     *
     * @throws IllegalStateException if the socket has no bone or no
     *                               {@link #serverHitbox() server hitbox} name
     */
    public AzHitbox toAnchorHitbox() {
        // The constructor guarantees that a locator socket has a null bone, so calling this on any
        // locator socket throws, even when it has a serverHitbox name.
        if (serverHitbox == null || bone == null) {
            throw new IllegalStateException("Socket '" + name + "' needs a bone and a serverHitbox name");
        }
        // Only the hitbox name, the bone and the offsets are carried over. The socket's rotation
        // fields are not passed to the hitbox builder.
        return AzHitbox.builder(serverHitbox, bone).anchor()
                .anchorAtPivot()
                .offset(offsetX, offsetY, offsetZ)
                .size(1.0f)
                .build();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AzBoneSocket other)) {
            return false;
        }
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f. This
        // matches the boxed-float hashing in hashCode and keeps equal objects' hashes equal.
        return Objects.equals(name, other.name) && Objects.equals(bone, other.bone)
                && Objects.equals(locator, other.locator) && Float.compare(offsetX, other.offsetX) == 0
                && Float.compare(offsetY, other.offsetY) == 0 && Float.compare(offsetZ, other.offsetZ) == 0
                && Float.compare(rotationX, other.rotationX) == 0 && Float.compare(rotationY, other.rotationY) == 0
                && Float.compare(rotationZ, other.rotationZ) == 0 && Objects.equals(serverHitbox, other.serverHitbox);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, bone, locator, offsetX, offsetY, offsetZ, rotationX, rotationY, rotationZ,
                serverHitbox);
    }

    @Override
    public String toString() {
        return "AzBoneSocket[name=" + name + ", bone=" + bone + ", locator=" + locator + ", offsetX=" + offsetX
                + ", offsetY=" + offsetY + ", offsetZ=" + offsetZ + ", rotationX=" + rotationX + ", rotationY="
                + rotationY + ", rotationZ=" + rotationZ + ", serverHitbox=" + serverHitbox + "]";
    }

    public static final class Builder {

        private final String name;
        private final String bone;
        private final String locator;
        private float offsetX;
        private float offsetY;
        private float offsetZ;
        private float rotationX;
        private float rotationY;
        private float rotationZ;
        /**
         * Unset builder fields stay at their defaults: 0 for the offsets and rotations, and null
         * for serverHitbox.
         */
        private String serverHitbox;

        private Builder(String name, String bone, String locator) {
            this.name = Objects.requireNonNull(name, "name");
            this.bone = bone;
            this.locator = locator;
        }

        /** Sets the offset, in bedrock units. */
        public Builder offset(float x, float y, float z) {
            // Each call replaces all three components rather than adding to them, so only the last
            // call counts.
            this.offsetX = x;
            this.offsetY = y;
            this.offsetZ = z;
            return this;
        }

        /** Sets the rotation, in degrees. */
        public Builder rotation(float x, float y, float z) {
            this.rotationX = x;
            this.rotationY = y;
            this.rotationZ = z;
            return this;
        }

        /**
         * Passing null is accepted and leaves the socket without a hitbox fallback.
         */
        public Builder serverHitbox(String hitboxName) {
            this.serverHitbox = hitboxName;
            return this;
        }

        /**
         * The bone-or-locator check runs here, in the constructor. Both factories set exactly one
         * of the two, so builds started from them pass it.
         */
        public AzBoneSocket build() {
            return new AzBoneSocket(name, bone, locator, offsetX, offsetY, offsetZ, rotationX, rotationY, rotationZ,
                    serverHitbox);
        }
    }
}
