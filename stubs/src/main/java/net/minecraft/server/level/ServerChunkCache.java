// Stand-in for Minecraft's ServerChunkCache: every chunk of the stand-in level counts as loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Never loads: returns the chunk only if it is loaded, which in the stand-in they all are. */
    public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return new LevelChunk(level, chunkX, chunkZ);
    }
}
