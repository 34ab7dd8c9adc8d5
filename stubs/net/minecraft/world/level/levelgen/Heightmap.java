// Stand-in for the game's Heightmap (plain host stub).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public static enum Types {
        MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, OCEAN_FLOOR
    }
}
