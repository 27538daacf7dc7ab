/*
 * Tracks, per thread, which item view is active and encodes an optional view in one byte.
 * fromDisplayContext picks the view, push installs it and returns the prior one, and restore
 * reinstates that value, so push and restore must be paired or later work on the same thread keeps
 * a stale view.
 */
package mod.azure.azurelib.common.animation.impl;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.class_811;
import net.minecraft.class_9139;

public enum AzItemAnimatorView {
    DEFAULT,
    FIRST_PERSON;

    private static final AzItemAnimatorView[] VALUES = values();
    private static final ThreadLocal<AzItemAnimatorView> CURRENT = ThreadLocal.withInitial(() -> DEFAULT);
    // Encodes the ordinal as a single byte; -1 (or any out-of-range id) stands for an empty value.
    public static final class_9139<ByteBuf, Optional<AzItemAnimatorView>> OPTIONAL_STREAM_CODEC = class_9139.method_56437((buf, view) -> buf.writeByte(view.map(AzItemAnimatorView::ordinal).orElse(-1)), buf -> {
        // readByte sign-extends, so the -1 written for empty reads back as -1 and fails the range
        // check.
        int id = buf.readByte();
        return id >= 0 && id < VALUES.length ? Optional.of(VALUES[id]) : Optional.empty();
    });

    public static AzItemAnimatorView fromDisplayContext(class_811 context) {
        // Only field_4321 and field_4322 give FIRST_PERSON; any other context, null included,
        // gives DEFAULT.
        return context == class_811.field_4321 || context == class_811.field_4322 ? FIRST_PERSON : DEFAULT;
    }

    public static AzItemAnimatorView current() {
        return CURRENT.get();
    }

    /**
     * Keep the returned view and pass it to restore, for instance in a finally block.
     */
    public static AzItemAnimatorView push(AzItemAnimatorView view) {
        AzItemAnimatorView previous = CURRENT.get();
        CURRENT.set(view);
        return previous;
    }

    public static void restore(AzItemAnimatorView previous) {
        CURRENT.set(previous);
    }
}
