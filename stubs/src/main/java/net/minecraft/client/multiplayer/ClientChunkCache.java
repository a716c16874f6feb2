// Stand-in for Minecraft's ClientChunkCache: the chunks a client holds; the stand-in holds every chunk until one is
// dropped, and a dropped chunk comes back as a new instance when it is replaced.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Set<Long> dropped = new HashSet<>();

    ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (dropped.contains(key)) return null;
        // Any chunk that was not dropped is made on first request, where Minecraft's cache returns
        // null for chunks the server has not sent.
        return chunks.computeIfAbsent(key, ignored -> new LevelChunk(level, chunkX, chunkZ));
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return getChunkNow(chunkX, chunkZ) != null;
    }

    public void drop(ChunkPos pos) {
        chunks.remove(pos.toLong());
        dropped.add(pos.toLong());
    }

    /** The server sends the chunk again: a new instance of it. */
    public void replaceWithPacketData(int chunkX, int chunkZ) {
        dropped.remove(ChunkPos.asLong(chunkX, chunkZ));
        chunks.remove(ChunkPos.asLong(chunkX, chunkZ));
    }
}
