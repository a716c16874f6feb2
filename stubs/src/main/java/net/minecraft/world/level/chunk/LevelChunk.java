// Stand-in for Minecraft's LevelChunk: a view of one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class LevelChunk {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    private boolean inside(BlockPos pos) {
        return pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ;
    }

    public BlockState getBlockState(BlockPos pos) {
        if (!inside(pos)) throw new IllegalArgumentException(pos + " is outside chunk " + chunkX + ", " + chunkZ);
        return level.getBlockState(pos);
    }

    /** IMMEDIATE creates the block's entity when it has none yet. */
    public @Nullable BlockEntity getBlockEntity(BlockPos pos, EntityCreationType creationType) {
        BlockEntity existing = level.getBlockEntity(pos);
        if (existing == null && creationType == EntityCreationType.IMMEDIATE
                && getBlockState(pos).getBlock() instanceof EntityBlock block) {
            existing = block.newBlockEntity(pos, getBlockState(pos));
            if (existing != null) level.setBlockEntity(existing);
        }
        return existing;
    }

    public enum EntityCreationType {
        IMMEDIATE
    }
}
