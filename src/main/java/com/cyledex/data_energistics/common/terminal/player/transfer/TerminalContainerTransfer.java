/*
 * Moves the summed pattern inputs from the player's terminal state into the slots of the open
 * container as one all-or-nothing step. The bill of item amounts is planned against copies of the
 * target slots and a simulated powered network extraction before anything changes. Only then are
 * items really extracted and inserted slot by slot following the plan. Each real extraction and
 * delivery is recorded in the state's returns ledger under the connection frequency, and
 * TerminalNetworkStorage.refund is called whenever a real step comes up short. Every outcome is
 * reported as a status string.
 */
package com.cyledex.data_energistics.common.terminal.player.transfer;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageHelper;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Transfers the pattern input grid to the currently open container as a single outcome.
 * <p>
 * The target's complete capacity and the network extraction are simulated first. If the real extraction or
 * insertion falls short, everything recorded so far is refunded.
 */
public final class TerminalContainerTransfer {
    private TerminalContainerTransfer() {
    }

    public static String transfer(ServerPlayer player, TerminalConnection connection, TerminalPlayerState state) {
        // If the open menu yields no usable target slots, the transfer ends before any input is
        // read.
        var targets = TerminalInputTargets.resolve(player, player.containerMenu);
        if (targets.isEmpty()) {
            return "unsupported_container";
        }
        // The linked map keeps keys in first-seen input order, so planning and extraction visit
        // ingredients in grid order; equal keys from several input slots are summed.
        var bill = new Object2LongLinkedOpenHashMap<AEKey>();
        var inputs = state.work().patternInputs;
        for (int i = 0; i < inputs.size(); i++) {
            var stack = inputs.get(i);
            // Null entries are skipped, and any non-item key rejects the whole transfer.
            if (stack == null) {
                continue;
            }
            if (!(stack.what() instanceof AEItemKey)) {
                return "unsupported_resource";
            }
            long amount = bill.getLong(stack.what());
            // Adding stack.amount() to the running total would exceed Long.MAX_VALUE, so the bill
            // is rejected instead of wrapping negative.
            if (stack.amount() > Long.MAX_VALUE - amount) {
                return "invalid_amount";
            }
            bill.put(stack.what(), amount + stack.amount());
        }
        if (bill.isEmpty()) {
            return "missing_inputs";
        }
        // These copies of the targets' items are updated as the plan fills them, so later keys see
        // capacity already claimed by earlier ones.
        var remaining = new ObjectArrayList<ItemStack>();
        for (var target : targets) {
            remaining.add(target.getItem().copy());
        }
        var plan = new ObjectArrayList<Insertion>();
        for (var entry : bill.object2LongEntrySet()) {
            var key = (AEItemKey) entry.getKey();
            long needed = entry.getLongValue();
            // This extraction is only simulated; a shortfall ends the transfer before any slot or
            // storage is touched.
            long receivable = StorageHelper.poweredExtraction(connection.grid().getEnergyService(), connection.storage(), key, needed, connection.source(), Actionable.SIMULATE);
            if (receivable != needed) {
                return "missing_inputs";
            }
            var stack = key.toStack(1);
            // First pass tops up matching stacks, second pass fills empty slots.
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < targets.size() && needed > 0; i++) {
                    var slot = targets.get(i);
                    var stored = remaining.get(i);
                    // Parsed as (pass == 0) == stored.isEmpty(): pass 0 skips empty slots and pass
                    // 1 skips occupied ones, and an occupied slot must hold the same item and
                    // components. For 70 items with stack size 64 and one slot holding 10, pass 0
                    // plans 54 and pass 1 puts 16 into an empty slot.
                    if (!slot.isActive() || !slot.mayPlace(stack) || pass == 0 == stored.isEmpty()
                            || !stored.isEmpty() && !ItemStack.isSameItemSameComponents(stored, stack)) {
                        continue;
                    }
                    // Free room is the smaller of the slot's and the item's stack limit minus the
                    // count already planned there; a negative value is clamped to zero below.
                    int limit = Math.min(slot.getMaxStackSize(stack), stack.getMaxStackSize()) - stored.getCount();
                    int accepted = (int) Math.min(needed, Math.max(0, limit));
                    if (accepted == 0) {
                        continue;
                    }
                    remaining.set(i, stack.copyWithCount(stored.getCount() + accepted));
                    plan.add(new Insertion(slot, key, accepted));
                    needed -= accepted;
                }
            }
            if (needed != 0) {
                return "container_full";
            }
        }

        for (var entry : bill.object2LongEntrySet()) {
            // This is the real extraction. The amount is recorded before the shortfall check, so a
            // partial extraction is still in the ledger when refund runs.
            long extracted = StorageHelper.poweredExtraction(connection.grid().getEnergyService(), connection.storage(), entry.getKey(), entry.getLongValue(), connection.source());
            TerminalNetworkStorage.checkAmount(extracted, entry.getLongValue());
            if (extracted > 0) {
                state.returns().extracted(connection.frequency(), entry.getKey(), extracted);
            }
            if (extracted != entry.getLongValue()) {
                TerminalNetworkStorage.refund(connection, state);
                return "missing_inputs";
            }
        }
        for (var insertion : plan) {
            // The inserted count is the change in the slot's matching count. It is recorded in
            // finally, so the items are logged as delivered even if safeInsert throws.
            int before = count(insertion.slot(), insertion.key());
            int inserted;
            try {
                insertion.slot().safeInsert(insertion.key().toStack(insertion.amount()));
            } finally {
                inserted = count(insertion.slot(), insertion.key()) - before;
                TerminalNetworkStorage.checkAmount(inserted, insertion.amount());
                state.returns().delivered(connection.frequency(), insertion.key(), inserted);
            }
            // A slot that accepted fewer items than planned, for example because it changed after
            // planning, aborts the transfer and calls refund.
            if (inserted != insertion.amount()) {
                TerminalNetworkStorage.refund(connection, state);
                return "container_full";
            }
        }
        player.containerMenu.broadcastChanges();
        return "transferred";
    }

    /**
     * Returns the slot's stack count when it matches the key, otherwise zero.
     */
    private static int count(Slot slot, AEItemKey key) {
        ItemStack stack = slot.getItem();
        return key.matches(stack) ? stack.getCount() : 0;
    }

    private record Insertion(Slot slot, AEItemKey key, int amount) {
    }
}
