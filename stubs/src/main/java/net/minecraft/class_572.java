// Stand-in for the game's humanoid model (BipedEntityModel).
package net.minecraft;

public class class_572<T> {
}
