// Stand-in for Minecraft's ServerChunkCache: every chunk of the stand-in level counts as loaded until it is unloaded.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jspecify.annotations.Nullable;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Never loads: returns the chunk only if it is loaded. */
    public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
        if (!hasChunk(chunkX, chunkZ)) {
            // An unloaded chunk comes back as a new instance.
            chunks.remove(ChunkPos.asLong(chunkX, chunkZ));
            return null;
        }
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), ignored -> new LevelChunk(level, chunkX, chunkZ));
    }

    /** With load false a chunk that is not loaded gives null. */
    public @Nullable ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        // The status is ignored here; Minecraft's returns a chunk only once it reaches that
        // status, and generates it when load is true.
        getChunk(chunkX, chunkZ, load);
        return getChunkNow(chunkX, chunkZ);
    }
}
