/*
 * A compartment that the ME network fills. Its slots are wrapped as an ME storage that accepts and
 * gives back items only. Container callers can't place items, so only the network fills it and
 * players only take out. The inner storage reads and writes through the outer container's getItem,
 * setItem and removeItem, so every change marks the block changed.
 */
package com.cyledex.data_energistics.common.blockentity.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.GridFlags;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import com.cyledex.data_energistics.common.compartment.CompartmentType;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.menu.storage.MeCompositeOutputWarehouseMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The warehouse the ME network delivers into: its slots are an ME storage (its capability on every side), which
 * takes items from the network and gives them back; players only take out of its slots.
 */
public class MeCompositeOutputWarehouseBlockEntity extends CompartmentBlockEntity {
    /**
     * A single storage instance is created per block entity and returned on every call.
     */
    private final MEStorage outputStorage = new OutputStorage();

    public MeCompositeOutputWarehouseBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.ME_COMPOSITE_OUTPUT_WAREHOUSE_BLOCK_ENTITY.get(), CompartmentType.ME_COMPOSITE_OUTPUT_WAREHOUSE, pos, state);
        // The node needs a channel and draws an idle power of 1.0.
        getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL).setIdlePowerUsage(1.0D);
    }

    public MEStorage outputStorage() {
        return outputStorage;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Refusing all placement blocks inserts from callers that check canPlaceItem, such as
        // hoppers. The storage below writes with setItem, which doesn't consult this method.
        return false;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new MeCompositeOutputWarehouseMenu(containerId, playerInventory, this);
    }

    /** Items only: onto stacks of the same item first, then into empty slots. */
    private final class OutputStorage implements MEStorage {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            // Keys that aren't items, and amounts of zero or less, are refused with 0.
            if (!(what instanceof AEItemKey item) || amount <= 0) {
                return 0;
            }
            long left = amount;
            // Pass 0 tops up non-empty slots that hold the same item. Pass 1 fills empty slots.
            // Each slot is looked at once per pass, so a simulated insert reports the same amount
            // a real one would.
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int slot = 0; slot < getContainerSize() && left > 0; slot++) {
                    ItemStack stack = getItem(slot);
                    boolean fits = pass == 0 ? !stack.isEmpty() && item.matches(stack) : stack.isEmpty();
                    if (!fits) {
                        continue;
                    }
                    // The per-slot limit is the smaller of the container's limit and the item's
                    // own stack size.
                    int limit = getMaxStackSize(item.toStack());
                    // For example, with a 64 limit and 60 already in a slot, inserting 10 moves 4
                    // in pass 0. Pass 1 then puts the remaining 6 into the first empty slot, and
                    // the call returns 10.
                    int moved = (int) Math.min(left, limit - stack.getCount());
                    if (moved <= 0) {
                        continue;
                    }
                    left -= moved;
                    if (mode == Actionable.MODULATE) {
                        // An empty slot has count 0, so it receives a new stack of exactly the
                        // moved amount.
                        setItem(slot, item.toStack(stack.getCount() + moved));
                    }
                }
            }
            return amount - left;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (!(what instanceof AEItemKey item) || amount <= 0) {
                return 0;
            }
            long taken = 0;
            // Slots are read in order until the requested amount is reached.
            for (int slot = 0; slot < getContainerSize() && taken < amount; slot++) {
                ItemStack stack = getItem(slot);
                if (!stack.isEmpty() && item.matches(stack)) {
                    // For example, asking for 100 from slots holding 64 and 50 takes 64, then 36,
                    // and returns 100, leaving 14 in the second slot.
                    int moved = (int) Math.min(amount - taken, stack.getCount());
                    taken += moved;
                    if (mode == Actionable.MODULATE) {
                        removeItem(slot, moved);
                    }
                }
            }
            return taken;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            for (int slot = 0; slot < getContainerSize(); slot++) {
                AEItemKey key = AEItemKey.of(getItem(slot));
                if (key != null) {
                    // Each slot is added on its own, and the counter sums repeated keys. Two slots
                    // of 64 of the same item report 128.
                    out.add(key, getItem(slot).getCount());
                }
            }
        }
    }
}
