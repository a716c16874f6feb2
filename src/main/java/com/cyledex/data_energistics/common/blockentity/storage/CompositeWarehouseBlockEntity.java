/*
 * A compartment with the composite warehouse type's slots. It adds only the menu, so it never
 * moves items to or from a network.
 */
package com.cyledex.data_energistics.common.blockentity.storage;

import com.cyledex.data_energistics.common.compartment.CompartmentType;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.menu.storage.CompositeWarehouseMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

/** A plain warehouse compartment: slots for any stacks, with no network of its own. */
public class CompositeWarehouseBlockEntity extends CompartmentBlockEntity {
    public CompositeWarehouseBlockEntity(BlockPos pos, BlockState state) {
        // The compartment type fixes the slot count, and the block entity type ties it to its
        // registration.
        super(DEBlockEntities.COMPOSITE_WAREHOUSE_BLOCK_ENTITY.get(), CompartmentType.COMPOSITE_WAREHOUSE, pos, state);
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Every player gets their own menu over this same container, so open menus share the
        // slots.
        return new CompositeWarehouseMenu(containerId, playerInventory, this);
    }
}
