package com.cyledex.data_energistics.common.terminal.player.magnet;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Captures the item-use inventory delta so consumed restock-eligible items can be repaid.
 *
 */
public final class TerminalItemUse {
    private final ItemStack[] previous;

    /**
     * Captures the player inventory before an item use.
     *
     * @param player server-side acting character
     */
    public TerminalItemUse(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        this.previous = new ItemStack[inventory.getContainerSize()];
        for (int i = 0; i < previous.length; i++) {
            // The copy is needed because item use changes stacks in place. Without it the snapshot
            // would alias the live stack, and nothing would ever count as consumed.
            previous[i] = inventory.getItem(i).copy();
        }
    }

    /**
     * Reconciles eligible items consumed during the completed use and synchronizes changed slots.
     *
     * @param player server-side acting character
     * @param connection acting terminal connection
     */
    public void finish(ServerPlayer player, TerminalConnection connection) {
        Inventory inventory = player.getInventory();
        boolean changed = false;
        for (int i = 0; i < previous.length; i++) {
            var current = inventory.getItem(i);
            var repaid = TerminalRestockSupply.pay(previous[i], current, connection);
            // The identity check works because pay returns the same current instance when nothing
            // was repaid. Any other reference is a new stack that must be written back.
            if (repaid != current) {
                inventory.setItem(i, repaid);
                changed = true;
            }
        }
        if (changed) {
            inventory.setChanged();
            player.inventoryMenu.broadcastChanges();
            // The open container is broadcast as well, so a menu other than the inventory menu
            // also resends the changed slots.
            if (player.containerMenu != player.inventoryMenu) {
                player.containerMenu.broadcastChanges();
            }
        }
    }
}
