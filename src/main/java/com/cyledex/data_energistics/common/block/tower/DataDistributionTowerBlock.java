/*
 * Holds a DataDistributionTowerBlockEntity and ticks it on the server. getBasePos maps a tower
 * position to the block whose entity holds the energy, which for this one-block tower is the
 * position itself.
 */
package com.cyledex.data_energistics.common.block.tower;

import com.cyledex.data_energistics.common.blockentity.tower.DataDistributionTowerBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The data distribution tower: its block entity levels the energy of the endpoints bound to it.
 */
public final class DataDistributionTowerBlock extends Block implements EntityBlock {
    public DataDistributionTowerBlock(Properties properties) {
        super(properties);
    }

    /** The position of the tower's base, whose block entity holds its energy: the tower is one block, its own base. */
    public static BlockPos getBasePos(BlockPos pos, BlockState state) {
        // Identity: callers always get back the position they pass, whatever the state.
        return pos;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DataDistributionTowerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client or for another type, so the cast to the tower entity holds.
        return level.isClientSide() || type != DEBlockEntities.DATA_DISTRIBUTION_TOWER_BLOCK_ENTITY.get() ? null
                : (tickLevel, pos, tickState, entity) -> ((DataDistributionTowerBlockEntity) entity).serverTick();
    }
}
