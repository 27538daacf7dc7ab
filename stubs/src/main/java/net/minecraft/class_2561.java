// Stand-in for the game's text component (Text).
package net.minecraft;

public final class class_2561 {

	private final String string;

	public class_2561(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}
}
