// Stand-in for Minecraft's ChunkAccess: a 16x16 column of a level, made of 16-block-high sections.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public abstract class ChunkAccess {
    protected final Level level;
    protected final ChunkPos chunkPos;

    protected ChunkAccess(Level level, ChunkPos chunkPos) {
        this.level = level;
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    /** The section at the given index, counted from the level's lowest section. */
    public LevelChunkSection getSection(int index) {
        return new LevelChunkSection(level, chunkPos.x, index + level.getMinSection(), chunkPos.z);
    }
}
