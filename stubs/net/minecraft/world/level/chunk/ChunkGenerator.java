// Stand-in for the game's ChunkGenerator (plain host stub).
package net.minecraft.world.level.chunk;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public abstract class ChunkGenerator {
    /**
     * Places the features of the chunk's biome (those the loader's biome modifications added) in a
     * freshly generated chunk, step by step, each from the chunk's corner.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        ChunkPos pos = chunk.getPos();
        BlockPos origin = new BlockPos(pos.getMinBlockX(), level.getMinY(), pos.getMinBlockZ());
        Holder<Biome> biome = level.getBiome(origin);
        BiomeSelectionContext context = new BiomeSelectionContext(biome, level.getLevel().dimension().equals(Level.OVERWORLD));
        RandomSource random = RandomSource.create(level.getSeed() ^ pos.x() * 341873128712L ^ pos.z() * 132897987541L);
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            for (ResourceKey<?> feature : BiomeModifications.featuresFor(context, step)) {
                PlacedFeature.byId(feature.location()).place(level, this, random, origin);
            }
        }
    }
}
