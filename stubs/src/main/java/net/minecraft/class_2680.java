// Stand-in for the game's block state (BlockState).
package net.minecraft;

public record class_2680(class_2960 block) {
}
