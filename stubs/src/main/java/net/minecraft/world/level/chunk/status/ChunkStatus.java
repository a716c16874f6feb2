// Stand-in for Minecraft's ChunkStatus: how far a chunk is generated; the stand-in levels only have full chunks.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();
}
