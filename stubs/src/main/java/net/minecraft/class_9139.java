// Stand-in for the game's stream codec (StreamCodec): writes a value to a buffer and reads it back.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {

	void encode(B buf, V value);

	V decode(B buf);

	static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
		return new class_9139<>() {
			@Override
			public void encode(B buf, V value) {
				encoder.accept(buf, value);
			}

			@Override
			public V decode(B buf) {
				return decoder.apply(buf);
			}
		};
	}
}
