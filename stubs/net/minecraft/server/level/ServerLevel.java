// Stand-in for the game's ServerLevel (plain host stub).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final GameRules gameRules;
    private final long seed;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /** The chunks created once already: loading one of them again is not a newly generated chunk. */
    private final Set<ChunkPos> generated = new HashSet<>();

    /** The chunks generated so far, kept with the world so that a saved chunk is not generated again. */
    public Set<ChunkPos> generatedChunks() { return generated; }
    private DimensionDataStorage dataStorage = new DimensionDataStorage();
    private LevelData.RespawnData respawnData;
    private EnderDragonFight dragonFight;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<Biome> biome,
            int minY, int height, GameRules gameRules, long seed) {
        super(dimension, false, biome, minY, height);
        this.server = server;
        this.gameRules = gameRules;
        this.seed = seed;
        this.respawnData = new LevelData.RespawnData(dimension, new BlockPos(0, 0, 0), 0f, 0f);
    }

    public MinecraftServer getServer() { return server; }
    public GameRules getGameRules() { return gameRules; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public void setDataStorage(DimensionDataStorage dataStorage) { this.dataStorage = dataStorage; }
    public LevelData.RespawnData getRespawnData() { return respawnData; }
    public void setRespawnData(LevelData.RespawnData respawnData) { this.respawnData = respawnData; }
    public EnderDragonFight getDragonFight() { return dragonFight; }
    public void setDragonFight(EnderDragonFight dragonFight) { this.dragonFight = dragonFight; }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public long getSeed() { return seed; }

    LevelChunk loadedChunk(int x, int z) { return chunks.get(new ChunkPos(x, z)); }

    @Override
    protected void chunkLoaded(LevelChunk chunk) {
        boolean generatedNow = generated.add(chunk.getPos());
        // In this stub, decoration runs on the chunk's first load, whereas the game decorates a
        // chunk while generating it, before it becomes a loaded full chunk.
        if (generatedNow) chunkSource.getGenerator().applyBiomeDecoration(this, chunk, new StructureManager());
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk, generatedNow);
    }

    /** Unloads each chunk farther than {@code radius} chunks from every player of this level. */
    void unloadChunksBeyond(int radius) {
        List<ServerPlayer> players = players();
        for (ChunkPos pos : List.copyOf(chunks.keySet())) {
            boolean seen = false;
            for (ServerPlayer player : players) {
                seen |= Math.max(Math.abs(pos.x() - (player.getBlockX() >> 4)), Math.abs(pos.z() - (player.getBlockZ() >> 4))) <= radius;
            }
            if (!seen) ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(this, chunks.remove(pos));
        }
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        }
        return players;
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(id)) return entity;
        }
        return null;
    }

    public <T extends Entity> List<? extends T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.getType() == type && !entity.isRemoved()) {
                @SuppressWarnings("unchecked")
                T cast = (T) entity;
                if (filter.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    /** Sent to the clients that track the entity; this stand-in has no network between the two sides. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** Sends the sound to each player of this level within 16 × volume blocks, but not to {@code except}. */
    @Override
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        for (ServerPlayer player : players()) {
            // In this stub, the range shrinks below 16 blocks when volume is under 1 (8 blocks at
            // 0.5), unlike the game, whose variable range sounds reach at least 16 blocks.
            if (player != except && player.distanceToSqr(x, y, z) < 256.0 * volume * volume) {
                player.connection.send(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
            }
        }
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return sendParticles(particle, false, false, x, y, z, count, dx, dy, dz, speed);
    }

    /** Sends the particles to each player of this level within 32 blocks (512 with {@code overrideLimiter}); returns how many got them. */
    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        double range = overrideLimiter ? 512.0 : 32.0;
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < range * range) {
                // The packet here carries neither overrideLimiter nor alwaysShow, which the game's
                // particle packet includes.
                player.connection.send(new ClientboundLevelParticlesPacket(particle, x, y, z, count, dx, dy, dz, speed));
                sent++;
            }
        }
        return sent;
    }
}
