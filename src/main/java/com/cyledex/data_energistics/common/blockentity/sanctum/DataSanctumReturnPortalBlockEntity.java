/*
 * A block entity with no state of its own for the sanctum's return portal. It exists only so that
 * a block entity renderer can be bound to the portal block.
 */
package com.cyledex.data_energistics.common.blockentity.sanctum;

import com.cyledex.data_energistics.common.data.DEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The data sanctum's return portal, as a block entity so that its renderer draws it. */
public class DataSanctumReturnPortalBlockEntity extends BlockEntity {
    public DataSanctumReturnPortalBlockEntity(BlockPos pos, BlockState state) {
        // Only the registered type and position are passed on. No data is saved or loaded beyond
        // what BlockEntity does by default.
        super(DEBlockEntities.DATA_SANCTUM_RETURN_PORTAL_BLOCK_ENTITY.get(), pos, state);
    }
}
