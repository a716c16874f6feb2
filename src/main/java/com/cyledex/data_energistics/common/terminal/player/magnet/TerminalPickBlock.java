/*
 * Handles a pick-block request through a terminal connection. An item already in the player's
 * inventory is selected or swapped into the hotbar. Otherwise a hotbar slot is emptied into
 * network storage and refilled with up to one full stack extracted from it. When the network holds
 * none, a crafting menu may open instead. Each network move is simulated before the powered insert
 * or extraction, and select pushes the chosen slot to the client.
 */
package com.cyledex.data_energistics.common.terminal.player.magnet;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;
import appeng.menu.me.crafting.CraftAmountMenu;

import com.cyledex.data_energistics.common.menu.terminal.TerminalPickBlockMenuLocator;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;

import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;

/**
 * Implements the terminal pick-block replacement and crafting fallback.
 *
 */
@NullMarked
public final class TerminalPickBlock {
    /**
     * Only the static entry points are used, so the class is never instantiated.
     */
    private TerminalPickBlock() {
    }

    /**
     * Selects an existing hotbar or inventory match, or replaces a hotbar stack from the network.
     *
     * @param player acting server player
     * @param connection terminal whose network provides the stack
     * @param stack requested stack
     * @param craftIfMissing whether an absent item may open an AE2 crafting menu
     */
    public static void pick(ServerPlayer player, TerminalConnection connection, ItemStack stack,
            boolean craftIfMissing) {
        Inventory inventory = player.getInventory();
        // A match already in the inventory takes priority, and the network is only consulted when
        // no slot matches (-1).
        int existing = inventory.findSlotMatchingItem(stack);
        if (existing >= 0) {
            if (Inventory.isHotbarSlot(existing)) {
                inventory.selected = existing;
            } else {
                // pickSlot brings the stack into the hotbar and updates selected, which is why
                // select then reads inventory.selected.
                inventory.pickSlot(existing);
            }
            select(player, inventory.selected);
            return;
        }

        var key = AEItemKey.of(stack);
        // A stack with no AE item key ends the request without any change.
        if (key == null) {
            return;
        }
        int targetSlot = inventory.getSuitableHotbarSlot();
        var displaced = inventory.getItem(targetSlot);
        var displacedKey = AEItemKey.of(displaced);
        // The pick is abandoned before anything moves unless the network can take the whole
        // displaced stack; for example, 40 accepted out of 64 returns here.
        if (displacedKey != null && connection.storage().insert(displacedKey, displaced.getCount(),
                Actionable.SIMULATE, connection.source()) < displaced.getCount()) {
            return;
        }

        // This simulated extraction only chooses between the crafting fallback and a real
        // transfer.
        long available = connection.storage().extract(key, stack.getMaxStackSize(), Actionable.SIMULATE,
                connection.source());
        if (available == 0) {
            // The fallback needs both the setting and a known crafting pattern for the key, and
            // the menu starts at an amount of 1.
            if (craftIfMissing && !connection.grid().getCraftingService().getCraftingFor(key).isEmpty()) {
                CraftAmountMenu.open(player, new TerminalPickBlockMenuLocator(connection.frequency()), key, 1);
            }
            return;
        }

        if (displacedKey != null) {
            int original = displaced.getCount();
            long stored = StorageHelper.poweredInsert(connection.grid().getEnergyService(),
                    connection.storage(), displacedKey, original, connection.source());
            TerminalNetworkStorage.checkAmount(stored, original);
            displaced.shrink((int) stored);
            inventory.setChanged();
            // A partly stored stack stays in the slot, and no extraction follows.
            if (!displaced.isEmpty()) {
                return;
            }
        }

        int wanted = stack.getMaxStackSize();
        long extracted = StorageHelper.poweredExtraction(connection.grid().getEnergyService(), connection.storage(),
                key, wanted, connection.source());
        TerminalNetworkStorage.checkAmount(extracted, wanted);
        // Extraction can yield less than simulated; a zero result leaves the slot empty and the
        // selection unchanged.
        inventory.setItem(targetSlot, extracted == 0 ? ItemStack.EMPTY : key.toStack((int) extracted));
        if (extracted > 0) {
            select(player, targetSlot);
        }
    }

    /**
     * Sets the held slot on the server, sends the carried-item packet so the client's hotbar
     * follows, then syncs the inventory menu.
     */
    private static void select(ServerPlayer player, int slot) {
        player.getInventory().selected = slot;
        player.getInventory().setChanged();
        player.connection.send(new ClientboundSetCarriedItemPacket(slot));
        player.inventoryMenu.broadcastChanges();
    }
}
