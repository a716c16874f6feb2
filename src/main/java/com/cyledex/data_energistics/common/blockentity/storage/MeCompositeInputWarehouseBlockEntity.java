/*
 * A compartment that pushes its contents into its ME network. On each server tick, while the node
 * is online, every non-empty slot is offered to the network's storage, and whatever is accepted is
 * removed from the slot. Anything the network refuses stays and is offered again on the next tick.
 */
package com.cyledex.data_energistics.common.blockentity.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.common.compartment.CompartmentType;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.menu.storage.MeCompositeInputWarehouseMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The warehouse that feeds its ME network: what is put into its slots goes into the network's storage each tick while
 * its node is online; what the network does not take stays in the slot.
 */
public class MeCompositeInputWarehouseBlockEntity extends CompartmentBlockEntity {
    public MeCompositeInputWarehouseBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.ME_COMPOSITE_INPUT_WAREHOUSE_BLOCK_ENTITY.get(), CompartmentType.ME_COMPOSITE_INPUT_WAREHOUSE, pos, state);
        // The node needs a channel and draws an idle power of 1.0.
        getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL).setIdlePowerUsage(1.0D);
    }

    @Override
    public void serverTick() {
        IGrid grid = getMainNode().getGrid();
        // With no grid, or a node that is offline, nothing moves and every slot keeps its stack.
        if (grid == null || !getMainNode().isOnline()) {
            return;
        }
        var storage = grid.getStorageService().getInventory();
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            // Empty slots have no key and are skipped.
            AEItemKey key = AEItemKey.of(stack);
            if (key == null) {
                continue;
            }
            // The whole stack is offered at once, and insert returns how much was actually stored.
            // For example, with 64 in a slot and room for 40, the call returns 40, removeItem
            // leaves 24, and those 24 are offered again on the next tick.
            long inserted = storage.insert(key, stack.getCount(), Actionable.MODULATE, IActionSource.ofMachine(this));
            if (inserted > 0) {
                removeItem(slot, (int) inserted);
            }
        }
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new MeCompositeInputWarehouseMenu(containerId, playerInventory, this);
    }
}
