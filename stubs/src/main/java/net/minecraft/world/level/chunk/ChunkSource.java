// Stand-in for Minecraft's ChunkSource: which chunks of a level are loaded. The stand-in levels keep every chunk loaded.
package net.minecraft.world.level.chunk;

public class ChunkSource {
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }
}
