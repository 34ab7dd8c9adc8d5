package dev.zallavik.aot.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.ModBlocks;

import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Makes sure a gas geyser exists within 300 blocks of the world spawn: an existing
 * one is reused, otherwise one is placed. The result is stored per overworld so the
 * search only repeats on later server starts while no vent has been found.
 */
public final class GeyserSpawn extends SavedData {

    /**
     * Saved flag that stops the search once a vent has been recorded; a save with it set but no
     * vent is searched again.
     */
    private boolean done;

    /**
     * The geyser placed by the search during this session. Not saved.
     */
    private BlockPos created;

    /**
     * The spawn-area vent, either a geyser placed by the search or an existing
     * one found within range.
     */
    private BlockPos vent;

    /**
     * The position of the geyser placed during this session, or {@code null} if none was placed.
     */
    public static BlockPos createdInThisSession(ServerLevel level) {
        // computeIfAbsent creates empty data on first use, so this returns null rather than
        // failing when nothing is stored.
        return level.getDataStorage().computeIfAbsent(TYPE).created;
    }

    public static BlockPos vent(ServerLevel level) {
        return level.getDataStorage()
                .computeIfAbsent(TYPE).vent;
    }

    /**
     * Only done and vent are saved; created is never restored, so it is null after a restart.
     */
    public static final SavedDataType<GeyserSpawn> TYPE = new SavedDataType<>(
            KiwyAot.id("geyser_spawn"),
            GeyserSpawn::new,
            RecordCodecBuilder.create(i -> i.group(
                    Codec.BOOL.fieldOf("done").forGetter(s -> s.done),
                    BlockPos.CODEC.optionalFieldOf("vent").forGetter(s -> Optional.ofNullable(s.vent)))
                    .apply(i, (done, vent) -> {
                        GeyserSpawn s = new GeyserSpawn(done);
                        s.vent = vent.orElse(null);
                        return s;
                    }
            )),
            null);

    private GeyserSpawn() {
    }

    private GeyserSpawn(boolean done) {
        this.done = done;
    }

    public static void init() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> onStarted(server.overworld()));
    }

    /**
     * Returns the vent found or placed, or null when the search is skipped or finds nothing.
     */
    public static BlockPos onStarted(ServerLevel level) {
        // Skip when retroactive generation is off and the spawn chunk is below version 4.
        if (!GeyserRetroactive.enabled() && GeyserRetroactive.version(level.getChunkAt(level.getRespawnData().pos())) < GeyserRetroactive.VERSION) {
            return null;
        }
        // Runs only when the heightmap at spawn reports a surface above the world's bottom.
        if (level.getHeightmapPos(Heightmap.Types.OCEAN_FLOOR, level.getRespawnData().pos()).getY() > level.getMinY()) {
            return ensure(level);
        }
        return null;
    }

    public static BlockPos ensure(ServerLevel level) {
        // Other dimensions return null without reading or changing saved data.
        if (!level.dimension().equals(Level.OVERWORLD)) return null;
        GeyserSpawn data = level.getDataStorage().computeIfAbsent(TYPE);
        // Treat a done flag without a vent as unfinished so the search runs again.
        if (data.done && data.vent == null) data.done = false;
        if (data.done) return null;

        BlockPos spawn = level.getRespawnData().pos();
        // First, if there is an existing gas geyser nearby, use that instead.
        for (int x = (spawn.getX() - 300) >> 4; x <= (spawn.getX() + 300) >> 4; x++) {
            for (int z = (spawn.getZ() - 300) >> 4; z <= (spawn.getZ() + 300) >> 4; z++) {
                // Nearest point of this chunk to spawn; a chunk is skipped when even that point is
                // beyond 300 blocks. The long casts keep the squares from overflowing.
                int px = Math.clamp(spawn.getX(), x * 16, x * 16 + 15);
                int pz = Math.clamp(spawn.getZ(), z * 16, z * 16 + 15);
                if ((long) (px - spawn.getX()) * (px - spawn.getX()) + (long) (pz - spawn.getZ()) * (pz - spawn.getZ()) > 300 * 300) continue;

                LevelChunk chunk = level.getChunk(x, z);
                // Only block entity positions are checked, so a geyser is found only where it has
                // a block entity. The first match in scan order wins, not the nearest.
                for (BlockPos p : chunk.getBlockEntitiesPos()) {
                    if (p.distSqr(spawn) > 300 * 300) continue;
                    if (chunk.getBlockState(p).is(ModBlocks.GAS_GEYSER)) {
                        data.vent = p.immutable();
                        data.done = true;
                        data.setDirty();
                        return p;
                    }
                }
            }
        }

        // Rings from 16 to 288 blocks out. Only the two edges at dz = ±radius are sampled, every 8
        // blocks.
        for (int radius = 16; radius <= 288; radius += 16) {
            for (int dx = -radius; dx <= radius; dx += 8) {
                for (int dz : new int[]{-radius, radius}) {
                    // At radius 288 this keeps only |dx| <= 84, since 288² + 85² > 300².
                    if (dx * dx + dz * dz > 300 * 300) continue;
                    BlockPos origin = level.getHeightmapPos(Heightmap.Types.OCEAN_FLOOR, spawn.offset(dx, 0, dz));
                    GeyserGroup group = GeyserGroup.at(level.getBiome(origin));
                    // Use the terrain of the biome's geyser group, or land if there is none.
                    GeyserFeature feature = new GeyserFeature(group == null ? "land" : group.terrain());
                    BlockPos p = feature.findPosition(level, origin, false);
                    // The position from findPosition can differ from origin, so it is checked
                    // against the range again.
                    if (p == null || p.distSqr(spawn) > 300 * 300) continue;
                    // If placement fails, the next sample is tried.
                    if (feature.placeAt(level, origin)) {
                        data.created = p.immutable();
                        data.vent = data.created;
                        data.done = true;
                        data.setDirty();
                        return p;
                    }
                }
            }
        }
        // Nothing found; the search runs again on the next server start.
        return null;
    }
}
