// Stand-in for Minecraft's ServerChunkCache: every chunk of the stand-in level counts as loaded until it is unloaded.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Never loads: returns the chunk only if it is loaded. */
    public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return hasChunk(chunkX, chunkZ) ? new LevelChunk(level, chunkX, chunkZ) : null;
    }
}
