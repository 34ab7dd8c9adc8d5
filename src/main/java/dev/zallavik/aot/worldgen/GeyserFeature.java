package dev.zallavik.aot.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import dev.zallavik.aot.ModBlocks;
import dev.zallavik.aot.block.GeyserRules;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Places one gas geyser according to its terrain type (water, land, dryland, peak, coast, cave).
 */
public record GeyserFeature(String terrain) implements Feature {

    /**
     * Any string is accepted. Names other than water, dryland, peak, coast and cave get only the
     * shared checks.
     */
    public static final MapCodec<GeyserFeature> CODEC =
            Codec.STRING.fieldOf("terrain").xmap(GeyserFeature::new, GeyserFeature::terrain);

    @Override
    public MapCodec<? extends Feature> codec() {
        return CODEC;
    }

    // Superficies donde puede nacer un geiser.
    public static boolean bed(BlockState state) {
        // Blocks a vent may replace. A snow layer is not listed, so findPosition steps below it
        // first.
        return state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.DIRT)
                || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PODZOL)
                || state.is(Blocks.MYCELIUM)
                || state.is(BlockTags.SAND)
                || state.is(BlockTags.TERRACOTTA)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.CLAY) || state.is(Blocks.MUD)
                || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.ICE) || state.is(Blocks.PACKED_ICE)
                || state.is(Blocks.SCULK) || state.is(Blocks.MOSS_BLOCK)
                || state.is(Blocks.CALCITE) || state.is(Blocks.DRIPSTONE_BLOCK)
                || state.is(Blocks.SULFUR) || state.is(Blocks.POTENT_SULFUR)
                || state.is(Blocks.CINNABAR);
    }

    private static boolean substrate(BlockState state, boolean existingVent) {
        return bed(state)
                // Con existingVent, un geiser existente tambien sirve de base.
                || (existingVent && state.is(ModBlocks.GAS_GEYSER));
    }

    @Override
    public boolean place(WorldGenLevel world, ChunkGenerator chunkGenerator,
                         RandomSource random, BlockPos origin) {
        // Un geiser por region de 35x35 chunks, solo en su chunk focal; si no llega a colocarse
        // se libera la region.
        long seed = world.getSeed();
        // Shifting by 4 gives the chunk coordinate and floors negatives: block -1 is in chunk -1.
        int cx = origin.getX() >> 4;
        int cz = origin.getZ() >> 4;
        // The spot is tested before claiming, so a focal chunk with no legal column does not use
        // up its region.
        if (!GeyserRegion.chosen(seed, cx, cz) || findPosition(world, origin, false) == null) return false;
        // The claim can succeed only once per region and seed. Any later attempt returns false.
        if (!GeyserRegion.claim(seed, cx, cz)) return false;
        // placeAt searches again; on failure the region is released so it can be claimed again.
        if (!placeAt(world, origin)) {
            GeyserRegion.release(seed, cx, cz);
            return false;
        }
        return true;
    }

    public boolean placeAt(WorldGenLevel world, BlockPos origin) {
        BlockPos pos = findPosition(world, origin, false);
        if (pos == null) return false;
        // Flag 2 sends the change to clients without neighbour updates. A refused set leaves no
        // vent.
        if (!world.setBlock(pos, ModBlocks.GAS_GEYSER.defaultBlockState(), 2)) return false;
        // Quita la capa de nieve sobre el respiradero.
        if (world.getBlockState(pos.above()).is(Blocks.SNOW)) world.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), 2);
        if (terrain.equals("water")) {
            // Convierte en agua el hielo de la columna sobre el respiradero hasta salir del agua.
            BlockPos cap = pos.above();
            // Stops at the first block that is neither ice nor water, or at the top of the world.
            // Melted ice does not end the walk.
            while (cap.getY() < world.getMaxY()) {
                var capState = world.getBlockState(cap);
                if (capState.is(Blocks.ICE) || capState.is(Blocks.PACKED_ICE)) {
                    world.setBlock(cap, Blocks.WATER.defaultBlockState(), 2);
                } else if (!capState.getFluidState().is(FluidTags.WATER)) {
                    break;
                }
                cap = cap.above();
            }
        }
        return true;
    }

    /** Legal surface column for the terrain type at this origin, or null. */
    public BlockPos findPosition(WorldGenLevel world, BlockPos origin, boolean existingVent) {
        // Every terrain type, caves included, is limited to the overworld.
        if (!world.getLevel().dimension().equals(Level.OVERWORLD)) return null;
        // The geyser replaces the block just below the origin.
        BlockPos pos = origin.below();
        // Water geysers live at the bottom: descend through ice and water.
        if (terrain.equals("water") && (world.getFluidState(pos).is(FluidTags.WATER)
                || world.getBlockState(pos).is(Blocks.ICE) || world.getBlockState(pos).is(Blocks.PACKED_ICE))) {
            // The descent stops at min Y + 1 or at the first block that is neither water nor ice.
            while (pos.getY() > world.getMinY() + 1
                    && (world.getBlockState(pos).is(Blocks.ICE) || world.getBlockState(pos).is(Blocks.PACKED_ICE)
                    || world.getFluidState(pos).is(FluidTags.WATER))) pos = pos.below();
        }
        // Cave geysers: search down from the origin for the first floor with air above it inside
        // the caves group; the final spot must be in the caves group as well.
        if (terrain.equals("cave")) {
            // Scans from the origin itself, unlike the default spot one below. It keeps the
            // highest match. With no match, pos keeps its earlier value and must still pass the
            // caves test below.
            for (int y = origin.getY(); y >= world.getMinY() + 1; y--) {
                BlockPos candidate = new BlockPos(origin.getX(), y, origin.getZ());
                if (!world.getBlockState(candidate.above()).isAir()) continue;
                if (!substrate(world.getBlockState(candidate), existingVent)) continue;
                var group = GeyserGroup.at(world.getBiome(candidate.above()));
                if (group == null || !group.id().equals("caves")) continue;
                pos = candidate;
                break;
            }
            var floorGroup = GeyserGroup.at(world.getBiome(pos.above()));
            if (floorGroup == null || !floorGroup.id().equals("caves")) return null;
        }
        // Wet means water directly above the chosen floor block.
        boolean wet = world.getFluidState(pos.above()).is(FluidTags.WATER);
        // Los geiseres de agua necesitan agua encima; los de tierra seca no la admiten.
        if (terrain.equals("water") && !wet) return null;
        if (terrain.equals("dryland") && wet) return null;
        // Bajo una capa de nieve, el suelo es el bloque de abajo.
        if (world.getBlockState(pos).is(Blocks.SNOW)) pos = pos.below();
        if (!substrate(world.getBlockState(pos), existingVent)) return null;
        // Sin agua, encima del suelo solo puede haber aire o nieve.
        if (!wet && !world.getBlockState(pos.above()).isAir()
                && !world.getBlockState(pos.above()).is(Blocks.SNOW)) return null;
        // Las cumbres exigen altura mayor que 120 y nada de agua.
        if (terrain.equals("peak") && (pos.getY() <= GeyserRules.MIN_MOUNTAIN_Y || wet)) return null;
        // La costa exige agua a menos de 6 bloques en horizontal.
        if (terrain.equals("coast")) {
            boolean nearWater = wet;
            // Scans 13x13 columns from 3 below to 1 above the floor. The break ends only the dy
            // loop; the nearWater tests end the outer loops.
            for (int dx = -6; dx <= 6 && !nearWater; dx++)
                for (int dz = -6; dz <= 6 && !nearWater; dz++)
                    for (int dy = -3; dy <= 1; dy++)
                        if (world.getFluidState(pos.offset(dx, dy, dz)).is(FluidTags.WATER)) {
                            nearWater = true;
                            break;
                        }
            if (!nearWater) return null;
        }

        // La columna sobre el respiradero debe estar despejada (aire, nieve, hielo o agua);
        // en cuevas solo se comprueban los primeros bloques.
        int clearUntil = terrain.equals("cave") ? Math.min(world.getMaxY(), pos.getY() + 5) : world.getMaxY();
        for (int dy = pos.getY() + 1; dy < clearUntil; dy++) {
            BlockState column = world.getBlockState(new BlockPos(pos.getX(), dy, pos.getZ()));
            // Water passes only as the water block itself, so waterlogged blocks in the column
            // reject the spot.
            if (!column.isAir() && !column.is(Blocks.SNOW)
                    && !column.is(Blocks.ICE) && !column.is(Blocks.PACKED_ICE)
                    && !(column.is(Blocks.WATER) && column.getFluidState().is(FluidTags.WATER))) return null;
        }
        return pos;
    }
}
