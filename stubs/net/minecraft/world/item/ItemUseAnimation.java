// Stand-in for the game's ItemUseAnimation (plain host stub).
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE,
    BLOCK
}
