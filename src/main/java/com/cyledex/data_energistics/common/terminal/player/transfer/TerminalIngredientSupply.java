/*
 * Fills a list of target slots with given item amounts, or empties them, as one guarded
 * transaction driven by run. Preparation snapshots all target and player inventory slots and plans
 * removal of mismatched target items. It then works out per-key demand, credits displaced items
 * and, in supply mode, player inventory items, and leaves the rest to the network. Next it checks
 * that leftover displaced items fit back into the inventory and simulates the network extraction
 * and its power. commit extracts, rechecks the snapshots, performs removals into the held map and
 * fills targets from held items before network ones; leftovers are returned or dropped.
 */
package com.cyledex.data_energistics.common.terminal.player.transfer;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;
import appeng.helpers.ICraftingGridMenu;
import appeng.helpers.ICraftingGridMenu.AutoCraftEntry;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Assigns ingredients to target slots as one transaction.
 * <p>
 * Mismatched items already in a target slot are taken out and returned to the player inventory. Missing amounts are
 * taken from the player inventory first and then extracted from the network; network shortfalls are reported as
 * Auto-Craft entries.
 */
@NullMarked
public final class TerminalIngredientSupply {
    private final ServerPlayer player;
    private final TerminalPlayerState state;
    private final @Nullable TerminalConnection connection;
    private final ObjectList<Target> targets;
    private final boolean usePlayerInventory;
    /**
     * Holds a snapshot of each target slot's item, indexed like targets, which commit compares
     * again to detect changes.
     */
    private final ObjectList<ItemStack> targetBefore = new ObjectArrayList<>();
    /**
     * Player inventory slots by inventory index; the next two lists hold each slot's snapshot and
     * the amount planned to take from it, at the same index.
     */
    private final ObjectList<Slot> inventorySlots = new ObjectArrayList<>();
    private final ObjectList<ItemStack> inventoryBefore = new ObjectArrayList<>();
    private final IntArrayList inventoryTaken = new IntArrayList();
    /**
     * Planned takes, of mismatched items from target slots and of ingredients from the player
     * inventory, carried out in this order by commit.
     */
    private final ObjectList<Removal> removals = new ObjectArrayList<>();
    /**
     * Per key, the amount the targets still need beyond the matching items already in them.
     */
    private final Object2LongMap<AEItemKey> demand = new Object2LongLinkedOpenHashMap<>();
    /**
     * Per key, the mismatched items that must be removed from target slots.
     */
    private final Object2LongMap<AEItemKey> displaced = new Object2LongLinkedOpenHashMap<>();
    /**
     * Per key, the amount still to come from the network after displaced and inventory items are
     * credited; commit draws it down as deliveries are made.
     */
    private final Object2LongMap<AEItemKey> network = new Object2LongLinkedOpenHashMap<>();
    /**
     * Items taken out of slots and not yet inserted or given back; returnHeld returns whatever
     * remains here.
     */
    private final Object2LongMap<AEItemKey> held = new Object2LongLinkedOpenHashMap<>();

    private TerminalIngredientSupply(ServerPlayer player, TerminalPlayerState state, @Nullable TerminalConnection connection, ObjectList<Target> targets, boolean usePlayerInventory) {
        this.player = player;
        this.state = state;
        this.connection = connection;
        this.targets = new ObjectArrayList<>(targets);
        this.usePlayerInventory = usePlayerInventory;
    }

    /**
     * A null key means the slot must end empty, with amount 0; otherwise amount is the total count
     * wanted in the slot, counting matching items already there.
     */
    public record Target(Slot slot, @Nullable AEItemKey key, int amount) {
    }

    /**
     * An empty message means success; missing lists network shortfalls as Auto-Craft entries.
     */
    public record Result(String message, ObjectList<AutoCraftEntry> missing) {
    }

    /**
     * This variant also draws matching items from the player inventory before using the network.
     */
    public static Result supply(ServerPlayer player, TerminalPlayerState state, @Nullable TerminalConnection connection, ObjectList<Target> targets) {
        return new TerminalIngredientSupply(player, state, connection, targets, true).run();
    }

    /**
     * Extracts ingredients for a crafting request without moving matches from the player inventory.
     */
    public static Result supplyFromNetwork(ServerPlayer player, TerminalPlayerState state, @Nullable TerminalConnection connection, ObjectList<Target> targets) {
        return new TerminalIngredientSupply(player, state, connection, targets, false).run();
    }

    /**
     * Each preflight step returns before anything is moved, and only commit changes slots. The
     * finally chain runs on every outcome, including exceptions: held items go back first, then
     * the returns ledger is refunded when a connection exists, and then the inventory and menu are
     * marked changed and broadcast.
     */
    private Result run() {
        String targetPreflight = prepareTargets();
        if (!targetPreflight.isEmpty()) {
            return result(targetPreflight);
        }
        prepareInventory();
        if (!returnCapacity()) {
            return result("inventory_full");
        }
        Result preflight = preflightNetwork();
        if (!preflight.message().isEmpty()) {
            return preflight;
        }

        Result result;
        boolean heldReturned;
        try {
            result = commit();
        } finally {
            try {
                heldReturned = returnHeld();
            } finally {
                try {
                    if (connection != null) {
                        state.returns().refund(connection);
                    }
                } finally {
                    player.getInventory().setChanged();
                    player.containerMenu.broadcastChanges();
                }
            }
        }
        // If any held item had to be dropped, inventory_full replaces commit's result, even a
        // successful one.
        return heldReturned ? result : result("inventory_full");
    }

    private String prepareTargets() {
        for (int index = 0; index < targets.size(); index++) {
            var target = targets.get(index);
            var slot = target.slot();
            var key = target.key();
            // A null key requires amount 0, which clears the slot; a non-null key requires a
            // positive amount.
            if (key == null ? target.amount() != 0 : target.amount() <= 0) {
                throw new IllegalArgumentException("Invalid terminal ingredient amount");
            }
            // Duplicates are found by container identity and container slot index, comparing each
            // target against every earlier one.
            for (int previous = 0; previous < index; previous++) {
                var other = targets.get(previous).slot();
                if (slot.container == other.container && slot.getContainerSlot() == other.getContainerSlot()) {
                    throw new IllegalArgumentException("Duplicate terminal ingredient slot");
                }
            }
            if (!slot.isActive()) {
                return "container_full";
            }

            var existing = slot.getItem().copy();
            targetBefore.add(existing);
            boolean matching = key != null && key.matches(existing);
            var existingKey = AEItemKey.of(existing);
            // Any non-matching item, including everything in a slot whose key is null, must be
            // removed, so the slot has to allow pickup.
            if (existingKey != null && !matching) {
                if (!slot.mayPickup(player)) {
                    return "container_full";
                }
                displaced.mergeLong(existingKey, existing.getCount(), Math::addExact);
                removals.add(new Removal(slot, existingKey, existing.getCount(), false));
            }

            // Example: a target wants 16 of X. If the slot holds 5 of X, 11 are required. If it
            // holds 5 of Y, those 5 Y are displaced and 16 are required. A matching slot that
            // already holds at least the amount requires nothing.
            int required = target.amount() - (matching ? existing.getCount() : 0);
            if (key != null && required > 0) {
                var stack = key.toStack(1);
                // The whole wanted amount, not just the missing part, must fit within both stack
                // limits.
                if (!slot.mayPlace(stack) || target.amount() > Math.min(slot.getMaxStackSize(stack), stack.getMaxStackSize())) {
                    return "container_full";
                }
                // addExact throws ArithmeticException on overflow instead of wrapping.
                demand.mergeLong(key, required, Math::addExact);
            }
        }
        return "";
    }

    private void prepareInventory() {
        network.putAll(demand);
        for (var entry : displaced.object2LongEntrySet()) {
            // Displaced items of a demanded key are held and reinserted, so they lower the network
            // need. Example: 8 X displaced and 10 X demanded leaves 2 X for the network.
            long credit = Math.min(entry.getLongValue(), network.getLong(entry.getKey()));
            subtract(network, entry.getKey(), credit);
        }
        // Every inventory slot is snapshotted even when the inventory is not used, so commit can
        // detect any change to it.
        for (int index = 0; index < player.getInventory().items.size(); index++) {
            var slot = inventorySlot(index);
            var stored = slot.getItem().copy();
            inventorySlots.add(slot);
            inventoryBefore.add(stored);
            int taken = 0;
            var key = AEItemKey.of(stored);
            if (usePlayerInventory && key != null && slot.isActive() && slot.mayPickup(player) && !inventoryLocked(index)) {
                // Only what the network would otherwise supply is taken; in the example above that
                // is 2 X, even from a slot of 30.
                taken = (int) Math.min(stored.getCount(), network.getLong(key));
                subtract(network, key, taken);
                if (taken > 0) {
                    removals.add(new Removal(slot, key, taken, true));
                }
            }
            // A value is recorded for every index, 0 when nothing is taken, so this list stays
            // aligned with inventorySlots.
            inventoryTaken.add(taken);
        }
    }

    /**
     * The menu's own slot for that inventory index is preferred so that its placement and pickup
     * rules apply; otherwise the index is wrapped in a new Slot.
     */
    private Slot inventorySlot(int inventoryIndex) {
        for (var slot : player.containerMenu.slots) {
            if (slot.container == player.getInventory() && slot.getContainerSlot() == inventoryIndex) {
                return slot;
            }
        }
        return new Slot(player.getInventory(), inventoryIndex, 0, 0);
    }

    private boolean inventoryLocked(int inventoryIndex) {
        return player.containerMenu instanceof ICraftingGridMenu menu && menu.isPlayerInventorySlotLocked(inventoryIndex);
    }

    /**
     * Simulates putting back, on copies of the inventory after the planned takes, the displaced
     * items no target will use: per key, displaced minus demand. With 20 Y displaced and no demand
     * for Y, room for 20 Y is needed; with 8 X displaced and 10 demanded, none is. It uses the
     * same two passes as returnHeld and skips locked slots, returning false when any key does not
     * fit.
     */
    private boolean returnCapacity() {
        var remaining = new ObjectArrayList<ItemStack>();
        for (int index = 0; index < inventoryBefore.size(); index++) {
            var stored = inventoryBefore.get(index);
            remaining.add(stored.copyWithCount(stored.getCount() - inventoryTaken.getInt(index)));
        }
        for (var entry : displaced.object2LongEntrySet()) {
            long needed = Math.max(0, entry.getLongValue() - demand.getLong(entry.getKey()));
            var stack = entry.getKey().toStack(1);
            for (int pass = 0; pass < 2 && needed > 0; pass++) {
                for (int index = 0; index < inventorySlots.size() && needed > 0; index++) {
                    var slot = inventorySlots.get(index);
                    var stored = remaining.get(index);
                    if (inventoryLocked(index) || !slot.isActive() || !slot.mayPlace(stack)
                            || pass == 0 == stored.isEmpty()
                            || !stored.isEmpty() && !entry.getKey().matches(stored)) {
                        continue;
                    }
                    int limit = Math.min(slot.getMaxStackSize(stack), stack.getMaxStackSize()) - stored.getCount();
                    int accepted = (int) Math.min(Math.max(0, limit), needed);
                    remaining.set(index, stack.copyWithCount(stored.getCount() + accepted));
                    needed -= accepted;
                }
            }
            if (needed != 0) {
                return false;
            }
        }
        return true;
    }

    private Result preflightNetwork() {
        // An empty network map needs no connection, so offline is reported only when something
        // must be extracted.
        if (network.isEmpty()) {
            return result("");
        }
        if (connection == null) {
            return result("offline");
        }
        var missing = new ObjectArrayList<AutoCraftEntry>();
        double requirement = 0.0;
        boolean stored = true;
        // The raw simulated extraction finds shortfalls, which are reported as Auto-Craft entries.
        // A powered simulation that falls short while the items are present, or too little grid
        // energy for the summed requirement, yields offline instead.
        for (var entry : network.object2LongEntrySet()) {
            var key = entry.getKey();
            long requested = entry.getLongValue();
            long available = connection.storage().extract(key, requested, Actionable.SIMULATE, connection.source());
            TerminalNetworkStorage.checkAmount(available, requested);
            if (available < requested) {
                missing.add(missing(key, requested - available));
            }
            stored &= StorageHelper.poweredExtraction(connection.grid().getEnergyService(), connection.storage(), key, requested, connection.source(), Actionable.SIMULATE) == requested;
            // The energy estimate per key is the requested amount divided by its amount per
            // operation, with the divisor floored at 1. Example: 128 of a key with 1 per operation
            // adds 128.
            requirement += requested / Math.max(1.0, key.getAmountPerOperation());
        }
        if (!missing.isEmpty()) {
            return new Result("missing_inputs", missing);
        }
        // The 0.000001 margin accepts a simulated result that falls below requirement by no more
        // than that amount.
        if (!stored || connection.grid().getEnergyService().extractAEPower(requirement, Actionable.SIMULATE, PowerMultiplier.CONFIG) + 0.000001 < requirement) {
            return result("offline");
        }
        return result("");
    }

    private Result commit() {
        if (connection != null) {
            for (var entry : network.object2LongEntrySet()) {
                // Extraction happens before any slot is touched. Each amount is recorded in the
                // returns ledger at once, so the refund in run covers a partial extraction.
                long extracted = StorageHelper.poweredExtraction(connection.grid().getEnergyService(), connection.storage(), entry.getKey(), entry.getLongValue(), connection.source());
                TerminalNetworkStorage.checkAmount(extracted, entry.getLongValue());
                if (extracted > 0) {
                    state.returns().extracted(connection.frequency(), entry.getKey(), extracted);
                }
                if (extracted != entry.getLongValue()) {
                    var missing = new ObjectArrayList<AutoCraftEntry>();
                    missing.add(missing(entry.getKey(), entry.getLongValue() - extracted));
                    return new Result("missing_inputs", missing);
                }
            }
        }

        // ItemStack.matches compares item, components and count, so any change to a target or
        // inventory slot since its snapshot aborts before items are moved.
        for (int index = 0; index < targets.size(); index++) {
            if (!ItemStack.matches(targetBefore.get(index), targets.get(index).slot().getItem())) {
                return result("container_full");
            }
        }
        for (int index = 0; index < inventorySlots.size(); index++) {
            if (!ItemStack.matches(inventoryBefore.get(index), inventorySlots.get(index).getItem())) {
                return result("inventory_full");
            }
        }
        // Each removal moves items into held; a short take aborts, with the message chosen by
        // where the removal came from.
        for (var removal : removals) {
            if (take(removal.slot(), removal.key(), removal.amount()) != removal.amount()) {
                return result(removal.playerInventory() ? "inventory_full" : "container_full");
            }
        }

        for (var target : targets) {
            var key = target.key();
            var slot = target.slot();
            if (key == null) {
                // After the removals a null-key target should be empty, so anything left means the
                // slot changed.
                if (!slot.getItem().isEmpty()) {
                    return result("container_full");
                }
                continue;
            }
            // required is recomputed from the slot's current matching count rather than from the
            // plan.
            int existing = count(slot, key);
            int required = Math.max(0, target.amount() - existing);
            if (required == 0) {
                continue;
            }
            if (!slot.isActive() || !slot.mayPlace(key.toStack(1)) || (!slot.getItem().isEmpty() && !key.matches(slot.getItem()))) {
                return result("container_full");
            }
            // This check keeps the later subtract calls from going below zero.
            if (required > held.getLong(key) + network.getLong(key)) {
                // Neither the taken items nor the network extraction can cover the slot anymore.
                return result("container_full");
            }
            // The value -1 marks that safeInsert threw; finally then measures the inserted count
            // from the slot instead of the returned leftover.
            int inserted = -1;
            try {
                inserted = required - slot.safeInsert(key.toStack(required)).getCount();
            } finally {
                if (inserted < 0) {
                    inserted = count(slot, key) - existing;
                }
                TerminalNetworkStorage.checkAmount(inserted, required);
                // Held items are used first, and only the rest counts as delivered from the
                // network and is subtracted from network. Example: with 10 required and 8 X held,
                // 8 come from held and 2 are reported delivered.
                long frombag = Math.min(inserted, held.getLong(key));
                subtract(held, key, frombag);
                if (inserted > frombag && connection != null) {
                    state.returns().delivered(connection.frequency(), key, inserted - frombag);
                    subtract(network, key, inserted - frombag);
                }
            }
            if (inserted != required) {
                return result("container_full");
            }
        }
        return result("");
    }

    /**
     * Returns the number actually removed; it is 0, with no change to the slot, when the slot is
     * inactive, forbids pickup or no longer matches. Removed items go into held, which keeps them
     * until they are inserted or returned.
     */
    private int take(Slot slot, AEItemKey key, int amount) {
        if (!slot.isActive() || !slot.mayPickup(player) || !key.matches(slot.getItem())) {
            return 0;
        }
        int matching = count(slot, key);
        int removed = -1;
        try {
            removed = slot.safeTake(amount, matching, player).getCount();
        } finally {
            // As in commit, -1 means safeTake threw, and the removed count is then measured from
            // the slot.
            if (removed < 0) {
                removed = matching - count(slot, key);
            }
            TerminalNetworkStorage.checkAmount(removed, amount);
            if (removed > 0) {
                held.mergeLong(key, removed, Math::addExact);
            }
        }
        return removed;
    }

    /**
     * Puts held items back into unlocked player inventory slots, topping up matching stacks before
     * using empty ones. Each entry is updated after every insert, so dropHeld, which always runs
     * in finally, drops only what is still held even after an exception.
     */
    private boolean returnHeld() {
        boolean complete;
        try {
            for (var entry : held.object2LongEntrySet()) {
                var key = entry.getKey();
                var representative = key.toStack(1);
                long remaining = entry.getLongValue();
                for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                    for (int index = 0; index < inventorySlots.size() && remaining > 0; index++) {
                        var slot = inventorySlots.get(index);
                        var stored = slot.getItem();
                        if (inventoryLocked(index) || !slot.isActive() || !slot.mayPlace(representative)
                                || pass == 0 == stored.isEmpty() || !stored.isEmpty() && !key.matches(stored)) {
                            continue;
                        }

                        int limit = Math.min(slot.getMaxStackSize(representative), representative.getMaxStackSize()) - stored.getCount();
                        int amount = (int) Math.min(remaining, Math.max(0, limit));
                        if (amount == 0) {
                            continue;
                        }
                        int before = count(slot, key);
                        int inserted = -1;
                        try {
                            inserted = amount - slot.safeInsert(key.toStack(amount)).getCount();
                        } finally {
                            if (inserted < 0) {
                                inserted = count(slot, key) - before;
                            }
                            TerminalNetworkStorage.checkAmount(inserted, amount);
                            remaining -= inserted;
                            entry.setValue(remaining);
                        }
                    }
                }
            }
        } finally {
            complete = dropHeld();
        }
        return complete;
    }

    /**
     * Drops whatever could not be put back into the player inventory into the world.
     */
    private boolean dropHeld() {
        // Splits each remainder into stacks of the key's max stack size; 100 left with a max of 64
        // drops 64 and then 36. Returns false if anything was dropped.
        var complete = true;
        for (var entry : held.object2LongEntrySet()) {
            var key = entry.getKey();
            long remaining = entry.getLongValue();
            while (remaining > 0) {
                int amount = (int) Math.min(remaining, key.getMaxStackSize());
                player.drop(key.toStack(amount), false);
                remaining -= amount;
                entry.setValue(remaining);
                complete = false;
            }
        }
        return complete;
    }

    private static int count(Slot slot, AEItemKey key) {
        var stack = slot.getItem();
        return key.matches(stack) ? stack.getCount() : 0;
    }

    /**
     * Zero is a no-op, and a result below zero throws. An entry that reaches zero is removed, so
     * isEmpty reflects only outstanding amounts.
     */
    private static void subtract(Object2LongMap<AEItemKey> amounts, AEItemKey key, long amount) {
        if (amount == 0) {
            return;
        }
        long remaining = amounts.getLong(key) - amount;
        if (remaining < 0) {
            throw new IllegalStateException("Ingredient reservation exceeds available resources");
        }
        if (remaining == 0) {
            amounts.removeLong(key);
        } else {
            amounts.put(key, remaining);
        }
    }

    /**
     * Builds an entry with one -1 slot index per missing unit; toIntExact throws if the amount
     * exceeds the int range.
     */
    private static AutoCraftEntry missing(AEItemKey key, long amount) {
        var slots = new IntArrayList(Math.toIntExact(amount));
        for (long index = 0; index < amount; index++) {
            slots.add(-1);
        }
        return new AutoCraftEntry(key, slots);
    }

    private static Result result(String message) {
        return new Result(message, new ObjectArrayList<>());
    }

    /**
     * When a take falls short, playerInventory selects inventory_full over container_full.
     */
    private record Removal(Slot slot, AEItemKey key, int amount, boolean playerInventory) {
    }
}
