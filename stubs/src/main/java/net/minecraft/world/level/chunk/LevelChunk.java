// Stand-in for Minecraft's LevelChunk: a view of one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, int chunkX, int chunkZ) {
        super(level, new ChunkPos(chunkX, chunkZ));
    }

    public Level getLevel() {
        return level;
    }

    private boolean inside(BlockPos pos) {
        return pos.getX() >> 4 == chunkPos.x && pos.getZ() >> 4 == chunkPos.z;
    }

    public BlockState getBlockState(BlockPos pos) {
        if (!inside(pos)) throw new IllegalArgumentException(pos + " is outside chunk " + chunkPos);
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
