/*
 * Checks how AzItemAnimatorView is chosen from a display context, the push and restore of the
 * current view, and the round trip of its optional stream codec through a Netty buffer.
 */
package mod.azure.azurelib.common.animation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import io.netty.buffer.Unpooled;

import net.minecraft.class_811;

import org.junit.jupiter.api.Test;

class AzItemAnimatorViewTest {

	@Test
	void picksViewFromDisplayContextAndRestoresIt() {
		assertEquals(AzItemAnimatorView.FIRST_PERSON, AzItemAnimatorView.fromDisplayContext(class_811.field_4321));
		assertEquals(AzItemAnimatorView.FIRST_PERSON, AzItemAnimatorView.fromDisplayContext(class_811.field_4322));
		assertEquals(AzItemAnimatorView.DEFAULT, AzItemAnimatorView.fromDisplayContext(class_811.THIRD_PERSON_RIGHT_HAND));

		// push returns the view it replaced, DEFAULT when nothing was pushed, and restore puts
		// that view back.
		var previous = AzItemAnimatorView.push(AzItemAnimatorView.FIRST_PERSON);
		assertEquals(AzItemAnimatorView.DEFAULT, previous);
		assertEquals(AzItemAnimatorView.FIRST_PERSON, AzItemAnimatorView.current());
		AzItemAnimatorView.restore(previous);
		assertEquals(AzItemAnimatorView.DEFAULT, AzItemAnimatorView.current());
	}

	@Test
	void codecRoundTripsEveryValueAndEmpty() {
		var buf = Unpooled.buffer();
		var codec = AzItemAnimatorView.OPTIONAL_STREAM_CODEC;
		for (var value : AzItemAnimatorView.values()) {
			codec.encode(buf, Optional.of(value));
			assertEquals(Optional.of(value), codec.decode(buf));
		}
		codec.encode(buf, Optional.empty());
		assertEquals(Optional.empty(), codec.decode(buf));
		// A byte one past the number of values reads as empty, and the byte is still consumed,
		// leaving the buffer empty.
		buf.writeByte(AzItemAnimatorView.values().length);
		assertEquals(Optional.empty(), codec.decode(buf), "an unknown id reads as empty");
		assertEquals(0, buf.readableBytes());
	}
}
