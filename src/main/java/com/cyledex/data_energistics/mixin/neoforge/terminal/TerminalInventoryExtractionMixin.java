/*
 * Wraps InvWrapper.extractItem for real extractions from a server player's Inventory. It snapshots
 * the slot, runs the original extraction, then gives the before and after stacks to
 * TerminalSessions.payConsumedItems. If a different stack comes back, it is written into the slot
 * and the open menus are resynced.
 */
package com.cyledex.data_energistics.mixin.neoforge.terminal;

import com.cyledex.data_energistics.common.terminal.player.session.TerminalSessions;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Lets terminal sessions settle items consumed by real extractions from a
 * server player's inventory through {@link TerminalSessions#payConsumedItems}.
 */
@Mixin(value = InvWrapper.class, remap = false)
public abstract class TerminalInventoryExtractionMixin {
    /**
     * Shadow of InvWrapper's backing container, checked below for a player Inventory.
     */
    @Shadow
    public abstract Container getInv();

    @WrapMethod(method = "extractItem", remap = false)
    private ItemStack dataEnergistics$payInventoryExtraction(
            final int slot, final int amount, final boolean simulate, final Operation<ItemStack> original) {
        // Simulated calls, non-positive amounts and containers that are not a server player's
        // inventory go straight to the original with the caller's own arguments.
        if (simulate || amount <= 0
                || !(this.getInv() instanceof Inventory inventory)
                || !(inventory.player instanceof ServerPlayer player)) {
            return original.call(slot, amount, simulate);
        }

        // A copy is kept because the live slot stack is changed by the extraction, so previous
        // must hold the count from before it.
        var previous = inventory.getItem(slot).copy();
        // simulate is known to be false here.
        var extracted = original.call(slot, amount, false);
        // Nothing was taken, so there is nothing to pay for.
        if (extracted.isEmpty()) {
            return extracted;
        }

        var taken = inventory.getItem(slot);
        var paid = TerminalSessions.payConsumedItems(player, previous, taken);
        // Reference comparison: only a stack object other than the one now in the slot is treated
        // as a change that needs writing and syncing.
        if (paid != taken) {
            inventory.setItem(slot, paid);
            inventory.setChanged();
            player.inventoryMenu.broadcastChanges();
            // Also sync the open container menu when it differs from the inventory menu.
            if (player.containerMenu != player.inventoryMenu) {
                player.containerMenu.broadcastChanges();
            }
        }
        // The caller always gets the original extracted stack, whatever the payment put into the
        // slot.
        return extracted;
    }
}
