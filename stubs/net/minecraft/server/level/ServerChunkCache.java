// Stand-in for the game's ServerChunkCache (plain host stub).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it is loaded, without loading it. */
    public LevelChunk getChunkNow(int x, int z) { return level.loadedChunk(x, z); }

    public boolean hasChunk(int x, int z) { return getChunkNow(x, z) != null; }
}
