// Stand-in for the game's PushReaction (plain host stub).
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, IMMOVEABLE
}
