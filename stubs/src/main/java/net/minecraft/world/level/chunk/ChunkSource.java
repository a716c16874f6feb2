// Stand-in for Minecraft's ChunkSource: which chunks of a level are loaded. Every chunk is loaded until it is
// unloaded; getChunk with load set loads it again.
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.Set;

public class ChunkSource {
    private final Set<Long> unloaded = new HashSet<>();

    public boolean hasChunk(int chunkX, int chunkZ) {
        return !unloaded.contains(pack(chunkX, chunkZ));
    }

    /** Loads the chunk when asked to; answers whether it is loaded now. */
    public boolean getChunk(int chunkX, int chunkZ, boolean load) {
        if (load) {
            unloaded.remove(pack(chunkX, chunkZ));
        }
        return hasChunk(chunkX, chunkZ);
    }

    /** Drops a chunk from memory, as the server does when no player or ticket holds it. */
    public void unload(int chunkX, int chunkZ) {
        unloaded.add(pack(chunkX, chunkZ));
    }

    private static long pack(int chunkX, int chunkZ) {
        return (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
    }
}
