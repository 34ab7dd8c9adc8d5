// Stand-in for the game's ServerChunkCache (plain host stub).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.FlatLevelSource;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator = new FlatLevelSource();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ChunkGenerator getGenerator() { return generator; }

    /** The chunk if it is loaded, without loading it. */
    public LevelChunk getChunkNow(int x, int z) { return level.loadedChunk(x, z); }

    public boolean hasChunk(int x, int z) { return getChunkNow(x, z) != null; }

    /** How far, in chunks, the players see: nearer chunks load, farther ones unload. */
    public static final int VIEW = 3;

    /** Loads the chunks the players of the level see and unloads the ones no player sees, as the players move. */
    public void tick() {
        for (ServerPlayer player : level.players()) {
            for (int dx = -VIEW; dx <= VIEW; dx++) {
                for (int dz = -VIEW; dz <= VIEW; dz++) level.getChunk((player.getBlockX() >> 4) + dx, (player.getBlockZ() >> 4) + dz);
            }
        }
        level.unloadChunksBeyond(VIEW);
    }
}
