/*
 * Block for the data extractor. It creates the extractor's block entity and, on the server only,
 * ticks it through serverTick. The ticker is returned only when the requested type is the
 * extractor's, which keeps the cast inside the lambda sound.
 */
package com.cyledex.data_energistics.common.block.machine;

import com.cyledex.data_energistics.common.blockentity.machine.DataExtractorBlockEntity;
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
 * The data extractor: its block entity strikes the mobs standing on it.
 */
public final class DataExtractorBlock extends Block implements EntityBlock {
    public DataExtractorBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DataExtractorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so the entity's serverTick never runs client-side.
        return level.isClientSide() || type != DEBlockEntities.DATA_EXTRACTOR_BLOCK_ENTITY.get() ? null
                : (tickLevel, pos, tickState, entity) -> ((DataExtractorBlockEntity) entity).serverTick();
    }
}
