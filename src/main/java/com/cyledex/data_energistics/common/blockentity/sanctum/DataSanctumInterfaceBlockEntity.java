/*
 * An AE2 interface block entity registered under this mod's type. It exposes the interface logic's
 * stock so blocks and buses next to it can reach it.
 */
package com.cyledex.data_energistics.common.blockentity.sanctum;

import appeng.blockentity.misc.InterfaceBlockEntity;
import appeng.helpers.externalstorage.GenericStackInv;

import com.cyledex.data_energistics.common.data.DEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The data sanctum interface block; an AE2 interface block turns into it with its stock.
 */
public class DataSanctumInterfaceBlockEntity extends InterfaceBlockEntity {
    public DataSanctumInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.DATA_SANCTUM_INTERFACE_BLOCK_ENTITY.get(), pos, state);
    }

    /** The stock AE2's buses and interfaces beside it reach. */
    public GenericStackInv getExternalInventory() {
        // Returns the interface logic's own storage object rather than a wrapper, so changes made
        // through it land directly in the stock.
        return getInterfaceLogic().getStorage();
    }
}
