/*
 * Places a DataSanctumInterfaceBlockEntity at every position this block occupies; the block adds
 * no behaviour of its own beyond creating it.
 */
package com.cyledex.data_energistics.common.block.sanctum;

import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumInterfaceBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block of {@link DataSanctumInterfaceBlockEntity}.
 */
public class DataSanctumInterfaceBlock extends Block implements EntityBlock {
    public DataSanctumInterfaceBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A fresh entity for each placed block, with no choice based on the state.
        return new DataSanctumInterfaceBlockEntity(pos, state);
    }
}
