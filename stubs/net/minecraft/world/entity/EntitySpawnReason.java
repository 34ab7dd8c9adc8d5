// Stand-in for the game's EntitySpawnReason (plain host stub).
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    LOAD,
    COMMAND
}
