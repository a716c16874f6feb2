// Stand-in for Minecraft's ChunkAccess: a 16x16 column of a level, made of 16-block-high sections.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

public abstract class ChunkAccess implements BlockGetter {
    protected final Level level;
    protected final ChunkPos chunkPos;

    protected ChunkAccess(Level level, ChunkPos chunkPos) {
        this.level = level;
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    /** The y of the column's highest block of the kind, or one below the level's bottom. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            BlockPos pos = new BlockPos(chunkPos.x << 4 | x, y, chunkPos.z << 4 | z);
            BlockState state = level.getBlockState(pos);
            // Scans the column on each call instead of reading a stored heightmap. Every type but
            // WORLD_SURFACE counts a collision shape or a fluid, so OCEAN_FLOOR stops at water
            // here, unlike in Minecraft.
            boolean counts = type == Heightmap.Types.WORLD_SURFACE ? !state.isAir()
                    : !state.getCollisionShape(this, pos).isEmpty() || !state.getFluidState().isEmpty();
            if (counts) return y;
        }
        return level.getMinBuildHeight() - 1;
    }

    /** The section at the given index, counted from the level's lowest section. */
    public LevelChunkSection getSection(int index) {
        return new LevelChunkSection(level, chunkPos.x, index + level.getMinSection(), chunkPos.z);
    }
}
