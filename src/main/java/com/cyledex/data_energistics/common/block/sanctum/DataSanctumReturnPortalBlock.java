/*
 * Gives each placed return-portal block its own DataSanctumReturnPortalBlockEntity; the block
 * itself has no ticker, use or placement logic.
 */
package com.cyledex.data_energistics.common.block.sanctum;

import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumReturnPortalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The way back out of the data sanctum: a block holding the portal's block entity, which the client draws. */
public final class DataSanctumReturnPortalBlock extends Block implements EntityBlock {
    public DataSanctumReturnPortalBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Created for every state of the block, unlike the sanctum, whose port half has none.
        return new DataSanctumReturnPortalBlockEntity(pos, state);
    }
}
