/*
 * Works out the new value of a configuration ghost slot after a click with a carried stack,
 * without moving any real items. Only three click actions are accepted; any other throws. A right
 * click (SPLIT_OR_PLACE_SINGLE) with a container that can be emptied sets the slot to that
 * container's content, otherwise right click lowers the slot by the carried amount. A left click
 * (PICKUP_OR_SET_DOWN) replaces the slot or adds to it, and PLACE_SINGLE adds one item.
 */
package com.cyledex.data_energistics.common.terminal.player.storage;

import appeng.api.behaviors.ContainerItemStrategies;
import appeng.api.stacks.GenericStack;
import appeng.helpers.InventoryAction;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalGhostClicks {
    private TerminalGhostClicks() {
    }

    public static @Nullable GenericStack apply(@Nullable GenericStack previous, ItemStack carried, InventoryAction action) {
        if (action != InventoryAction.PICKUP_OR_SET_DOWN
                && action != InventoryAction.PLACE_SINGLE
                && action != InventoryAction.SPLIT_OR_PLACE_SINGLE) {
            throw new IllegalArgumentException("Unsupported terminal configuration interaction: " + action);
        }

        // remove marks a right click, which subtracts from the slot rather than adding to it.
        var remove = action == InventoryAction.SPLIT_OR_PLACE_SINGLE;
        if (remove) {
            var emptying = ContainerItemStrategies.getEmptyingAction(carried);
            if (emptying != null) {
                // The amount is raised to at least 1 because ghost slots reject amounts that are
                // not positive.
                return new GenericStack(emptying.what(), Math.max(1, emptying.maxAmount()));
            }
        }

        // PLACE_SINGLE counts one item; the other actions use the full carried count.
        var carriedStack = action == InventoryAction.PLACE_SINGLE ? carried.copyWithCount(1) : carried;
        var stack = GenericStack.fromItemStack(carriedStack);
        if (stack == null) {
            // When the carried stack yields no GenericStack (such as an empty cursor), a left
            // click clears the slot and the other actions leave it unchanged.
            return action == InventoryAction.PICKUP_OR_SET_DOWN ? null : previous;
        }
        if (previous == null) {
            // A right click on an empty slot sets a count of 1 instead of subtracting from
            // nothing.
            return remove ? new GenericStack(stack.what(), 1) : stack;
        }

        var sameKey = previous.what().equals(stack.what());
        if (remove) {
            if (!sameKey) {
                return previous;
            }
            // Subtracts the whole carried count. Example: slot 10, carrying 4 of the same item
            // gives 6; carrying 12 gives -2, so the slot is cleared.
            var remaining = previous.amount() - stack.amount();
            return remaining > 0 ? new GenericStack(previous.what(), remaining) : null;
        }
        if (!sameKey) {
            return stack;
        }
        // The sum saturates at Long.MAX_VALUE instead of overflowing: with previous Long.MAX_VALUE
        // - 5 and 10 carried, only 5 are added.
        return new GenericStack(stack.what(), previous.amount() + Math.min(stack.amount(), Long.MAX_VALUE - previous.amount()));
    }
}
