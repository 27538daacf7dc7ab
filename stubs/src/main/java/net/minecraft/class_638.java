// Stand-in for the game's client world (ClientWorld).
package net.minecraft;

public class class_638 extends class_1937 {

	public class_638() {
		super(true);
	}

	public Iterable<class_1297> method_18112() {
		return entities();
	}
}
