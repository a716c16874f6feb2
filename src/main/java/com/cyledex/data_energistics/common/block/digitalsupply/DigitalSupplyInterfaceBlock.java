/*
 * Block for the digital supply interface. It creates one block entity per placed block, and on the
 * server it ticks that entity through serverTick. The ticker is handed out only for the matching
 * block entity type, so any other type gets no ticker rather than a failing cast.
 */
package com.cyledex.data_energistics.common.block.digitalsupply;

import com.cyledex.data_energistics.common.blockentity.digitalsupply.DigitalSupplyInterfaceBlockEntity;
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
 * The digital supply interface: its block entity runs the registered supply adapters against its network.
 */
public final class DigitalSupplyInterfaceBlock extends Block implements EntityBlock {
    public DigitalSupplyInterfaceBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DigitalSupplyInterfaceBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker. The type check makes the cast in the lambda hold, because
        // only entities of this type reach it.
        return level.isClientSide() || type != DEBlockEntities.DIGITAL_SUPPLY_INTERFACE.get() ? null
                : (tickLevel, pos, tickState, entity) -> ((DigitalSupplyInterfaceBlockEntity) entity).serverTick();
    }
}
