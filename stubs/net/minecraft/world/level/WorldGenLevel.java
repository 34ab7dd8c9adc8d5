// Stand-in for the game's WorldGenLevel (plain host stub).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The game's version extends ServerLevelAccessor; here only BlockGetter plus these.
 */
public interface WorldGenLevel extends BlockGetter {
    ServerLevel getLevel();

    long getSeed();

    int getMinY();

    int getMaxY();

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    Holder<Biome> getBiome(BlockPos pos);

    BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos);
}
