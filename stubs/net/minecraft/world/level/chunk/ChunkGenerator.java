// Stand-in for the game's ChunkGenerator (plain host stub).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;

public abstract class ChunkGenerator {
    /** Places the biome's features in a freshly generated chunk; this flat stand-in has none. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
    }
}
