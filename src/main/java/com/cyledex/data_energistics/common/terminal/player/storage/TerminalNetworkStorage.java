/*
 * Moves real items between a player's slots and the network behind a TerminalConnection, using
 * powered AE insertion so energy is drawn for each transfer. insertInventory drains a whole
 * container and insertInventorySlot one player slot, while stowSlot also logs the move in the
 * player's returns record and puts back anything the network refused. checkAmount is the shared
 * guard that every AE transfer result in this package passes through.
 */
package com.cyledex.data_energistics.common.terminal.player.storage;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.StorageHelper;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class TerminalNetworkStorage {
    private TerminalNetworkStorage() {
    }

    /**
     * Inserts every stack of the container and removes what was accepted; returns false when any
     * slot kept items because the network took only part or none of it.
     */
    public static boolean insertInventory(TerminalConnection connection, SimpleContainer inventory) {
        var complete = true;
        for (var i = 0; i < inventory.getContainerSize(); i++) {
            var stack = inventory.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }

            var requested = stack.getCount();
            var inserted = StorageHelper.poweredInsert(connection.grid().getEnergyService(), connection.storage(),
                    AEItemKey.of(stack), requested, connection.source());
            checkAmount(inserted, requested);
            if (inserted > 0) {
                inventory.removeItem(i, (int) inserted);
            }
            complete &= inserted == requested;
        }
        return complete;
    }

    /**
     * True only for the main item list of the player's own inventory, so armor and offhand slots
     * do not count.
     */
    public static boolean isPlayerInventorySlot(Player player, Slot slot) {
        var containerSlot = slot.getContainerSlot();
        return slot.container == player.getInventory()
                && containerSlot >= 0
                && containerSlot < player.getInventory().items.size();
    }

    /**
     * Pushes one player inventory slot into the network, provided it still holds the expected item
     * key; an out-of-range index throws, while a slot that no longer fits silently does nothing.
     */
    public static void insertInventorySlot(ServerPlayer player, TerminalConnection connection, int slotIndex,
            AEKey expectedKey) {
        var menu = player.containerMenu;
        if (slotIndex < 0 || slotIndex >= menu.slots.size()) {
            throw new IllegalArgumentException("Invalid terminal source slot");
        }

        var slot = menu.getSlot(slotIndex);
        if (!isPlayerInventorySlot(player, slot) || !slot.isActive() || !slot.mayPickup(player)) {
            return;
        }

        var held = slot.getItem();
        // Fluid or other non-item keys, a changed slot and wrapped generic stacks are all ignored.
        if (!(expectedKey instanceof AEItemKey expectedItem)
                || !expectedItem.matches(held)
                || GenericStack.isWrapped(held)) {
            return;
        }

        var requested = held.getCount();
        var inserted = StorageHelper.poweredInsert(connection.grid().getEnergyService(), connection.storage(),
                expectedItem, requested, connection.source());
        checkAmount(inserted, requested);
        if (inserted == 0) {
            return;
        }

        // The slot is set to the remainder before onTake is told about the inserted part. Example:
        // 64 held, 40 inserted leaves 24 in the slot.
        var moved = held.copyWithCount((int) inserted);
        slot.setByPlayer(held.copyWithCount(requested - (int) inserted));
        slot.onTake(player, moved);
    }

    /**
     * Like insertInventorySlot, but for any active, non-fake slot in the open menu, taking items
     * through safeTake and logging them in the returns record.
     */
    public static void stowSlot(ServerPlayer player, TerminalPlayerState state, TerminalConnection connection,
            int slotIndex, AEKey expectedKey) {
        var menu = player.containerMenu;
        if (slotIndex < 0 || slotIndex >= menu.slots.size()) {
            throw new IllegalArgumentException("Invalid terminal stow slot");
        }

        var slot = menu.getSlot(slotIndex);
        if (!slot.isActive() || slot.isFake() || !slot.mayPickup(player)) {
            return;
        }

        var held = slot.getItem();
        if (!(expectedKey instanceof AEItemKey expectedItem)
                || !expectedItem.matches(held)
                || GenericStack.isWrapped(held)) {
            return;
        }

        // Simulating first limits safeTake to what the network will accept, so items are not taken
        // only to be refused.
        var accepted = StorageHelper.poweredInsert(connection.grid().getEnergyService(), connection.storage(),
                expectedItem, held.getCount(), connection.source(), Actionable.SIMULATE);
        checkAmount(accepted, held.getCount());
        if (accepted == 0) {
            return;
        }

        var moved = slot.safeTake((int) accepted, (int) accepted, player);
        if (moved.isEmpty()) {
            return;
        }

        var extractedAmount = moved.getCount();
        // Logged before the real insert so a failure between extraction and delivery is recorded.
        state.returns().extracted(connection.frequency(), expectedItem, extractedAmount);
        var inserted = StorageHelper.poweredInsert(connection.grid().getEnergyService(), connection.storage(),
                expectedItem, extractedAmount, connection.source());
        checkAmount(inserted, extractedAmount);
        state.returns().delivered(connection.frequency(), expectedItem, inserted);

        // Refused items go back to the slot, then to the player inventory. Example: 64 taken, 50
        // inserted, 14 returned; the slot takes 10 and 4 go to the inventory, so 64 - 50 - 4 = 10
        // is logged as delivered.
        if (inserted < extractedAmount) {
            var leftover = slot.safeInsert(moved.copyWithCount(extractedAmount - (int) inserted));
            if (!leftover.isEmpty()) {
                player.getInventory().add(leftover);
            }
            state.returns().delivered(connection.frequency(), expectedItem,
                    extractedAmount - inserted - leftover.getCount());
        }
    }

    /**
     * Counts how many of stack fit in the main inventory. Example: one empty slot adds its max of
     * 64, and a slot with 40 of the same item and components adds 24.
     */
    public static int inventoryCapacity(ServerPlayer player, ItemStack stack) {
        var capacity = 0;
        for (var i = 0; i < player.getInventory().items.size(); i++) {
            var item = player.getInventory().getItem(i);
            if (item.isEmpty()) {
                capacity += stack.getMaxStackSize();
            } else if (ItemStack.isSameItemSameComponents(item, stack)) {
                capacity += Math.max(0, item.getMaxStackSize() - item.getCount());
            }
        }
        return capacity;
    }

    /**
     * Settles pending returns, and refunds the anvil payment only when it was made on this
     * connection's frequency.
     */
    public static void refund(TerminalConnection connection, TerminalPlayerState state) {
        state.returns().refund(connection);
        if (state.paymentFrequency() == connection.frequency()) {
            state.anvilPayment().refund(connection.grid(), connection.source(), state::changed);
        }
    }

    /**
     * Rejects negative results and results larger than the amount that was requested or offered.
     */
    public static void checkAmount(long amount, long expectedMaximum) {
        if (amount < 0 || amount > expectedMaximum) {
            throw new IllegalStateException("Invalid AE transfer result " + amount + " for " + expectedMaximum);
        }
    }
}
