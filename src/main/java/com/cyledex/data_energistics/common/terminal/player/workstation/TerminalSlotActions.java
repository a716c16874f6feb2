/*
 * Applies a player's clicks on the terminal's workstation slots on the server. physical handles
 * the real item slots, meaning the crafting inputs and the single encoded-pattern slot, and hands
 * keyed shortcuts to shortcut; ghost edits the configuration-only slots: pattern inputs, outputs
 * and the magnet filters. Each entry point reads a request tag, checks it against the active
 * workspace and slot range, then mutates the player's TerminalPlayerState in place. Edits to
 * physical inputs end in inputChanged. An empty result means nothing to report, a non-empty one is
 * a status code, and malformed requests throw IllegalArgumentException.
 */
package com.cyledex.data_energistics.common.terminal.player.workstation;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.StorageHelper;
import appeng.helpers.InventoryAction;

import com.cyledex.data_energistics.api.crafting.matching.ProcessingMatchMode;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalPatternContext;
import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalPatternImport;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalGhostClicks;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class TerminalSlotActions {
    private TerminalSlotActions() {
    }

    /**
     * Handles a left or right click (button 0 or 1) on the physical slot named by the tag's
     * inventory and index fields. A request whose workspace id differs from the active page's id
     * is ignored with an empty result, so a click aimed at another page never touches this page's
     * containers.
     */
    public static String physical(
            ServerPlayer player,
            TerminalPlayerState state,
            CompoundTag data,
            @Nullable TerminalConnection connection
    ) {
        if (!state.workspace().id().equals(data.getString("workspace"))) {
            return "";
        }
        var group = data.getString("inventory");
        var patterns = group.equals("encoded");
        if (!patterns && !group.equals("inputs")) {
            throw new IllegalArgumentException("Unknown terminal physical inventory");
        }
        // Encoded-pattern slots are inert on pages that cannot encode (the anvil), and physical
        // inputs are inert on the processing page; both cases are ignored rather than rejected.
        if (patterns
                ? !state.workspace().supportsEncoding()
                : state.workspace() == TerminalWorkspace.PROCESSING) {
            return "";
        }
        var inventory = patterns ? state.work().patterns : state.work().inputs;
        var index = data.getInt("index");
        if (index < 0 || index >= inventory.getContainerSize()) {
            throw new IllegalArgumentException("Invalid terminal slot index");
        }
        if (data.contains("shortcut", Tag.TAG_STRING)) {
            return shortcut(player, state, inventory, patterns, index, data, connection);
        }
        var button = data.getInt("button");
        if (button < 0 || button > 1) {
            throw new IllegalArgumentException("Invalid terminal slot click");
        }
        // before is a detached copy taken ahead of any mutation so inputChanged can compare the
        // old item with the final one, while slot is the live stack and changes as the container
        // is edited.
        var before = inventory.getItem(index).copy();
        var slot = inventory.getItem(index);
        // Shift-click moves only what inventoryCapacity says the player can hold, so the add must
        // consume the whole removed stack; a remainder means that reservation was wrong and is
        // raised as an error rather than dropped.
        if (data.getBoolean("shift")) {
            var moved = Math.min(
                    slot.getCount(),
                    TerminalNetworkStorage.inventoryCapacity(player, slot));
            if (moved > 0) {
                var output = inventory.removeItem(index, moved);
                player.getInventory().add(output);
                if (!output.isEmpty()) {
                    throw new IllegalStateException("Terminal slot lost reserved player capacity");
                }
            }
        } else {
            var carried = player.containerMenu.getCarried();
            if (carried.isEmpty()) {
                // With an empty cursor the whole slot is picked up, or on right click the larger
                // half: a slot of 5 gives 3 and leaves 2, a slot of 1 gives 1.
                var count = button == 1 ? (slot.getCount() + 1) / 2 : slot.getCount();
                if (count > 0) {
                    player.containerMenu.setCarried(inventory.removeItem(index, count));
                }
            } else if (!patterns || PatternDetailsHelper.isEncodedPattern(carried)) {
                // The pattern slot holds one pattern; an input slot caps at whatever
                // TerminalInputDistribution.maximum allows for the carried item.
                var limit = patterns
                        ? 1
                        : TerminalInputDistribution.maximum(carried);
                // swap is true only when the carried stack will actually land in the slot: the
                // slot is empty, or it holds a different item and the carried stack fits the
                // limit. Only then is a pattern sent through the import step.
                var swap = slot.isEmpty()
                        || (!ItemStack.isSameItemSameComponents(slot, carried)
                        && carried.getCount() <= limit);
                if (patterns && swap) {
                    var result = TerminalPatternImport.apply(
                            player,
                            state,
                            carried,
                            connection,
                            data.getBoolean("to_network"));
                    // An import that reports a status ends the click with that status; otherwise
                    // placement continues below.
                    if (!result.isEmpty()) {
                        return result;
                    }
                    if (inventory != state.work().patterns) {
                        // The import replaced the pattern container; clear the old slot and continue on the new one.
                        inventory.setItem(index, ItemStack.EMPTY);
                        inventory = state.work().patterns;
                    }
                }
                // Same item or empty slot: top up to the limit. With a limit of 64, a slot of 60
                // and 10 carried, a left click moves min(10, 4) = 4 and a right click moves 1; a
                // full slot gives 0 and nothing changes.
                if (slot.isEmpty()
                        || ItemStack.isSameItemSameComponents(slot, carried)) {
                    var moved = Math.min(
                            button == 1 ? 1 : carried.getCount(),
                            limit - slot.getCount());
                    if (moved > 0) {
                        inventory.setItem(
                                index,
                                carried.copyWithCount(slot.getCount() + moved));
                        carried.shrink(moved);
                    }
                } else if (button == 0 || patterns) {
                    if (carried.getCount() <= limit) {
                        inventory.setItem(index, carried);
                        player.containerMenu.setCarried(slot);
                        carried = slot;
                    }
                }
                // Replaces a cursor stack emptied by placement with ItemStack.EMPTY.
                if (carried.isEmpty()) {
                    player.containerMenu.setCarried(ItemStack.EMPTY);
                }
            } else if (ItemStack.isSameItemSameComponents(slot, carried)) {
                var moved = Math.min(
                        button == 1 ? 1 : slot.getCount(),
                        carried.getMaxStackSize() - carried.getCount());
                if (moved > 0) {
                    carried.grow(moved);
                    inventory.removeItem(index, moved);
                }
            }
        }
        // Runs after every click path, including ones that moved nothing; inputChanged ignores
        // changes of count alone.
        inventory.setChanged();
        if (!patterns) {
            inputChanged(state, index, before);
        }
        return "";
    }

    /**
     * Runs a named shortcut on a physical slot. Each shortcut requires an empty cursor; with
     * anything carried the request is ignored.
     */
    private static String shortcut(
            ServerPlayer player,
            TerminalPlayerState state,
            SimpleContainer inventory,
            boolean patterns,
            int index,
            CompoundTag data,
            @Nullable TerminalConnection connection
    ) {
        if (!player.containerMenu.getCarried().isEmpty()) {
            return "";
        }
        var before = inventory.getItem(index).copy();
        switch (data.getString("shortcut")) {
            case "clone" -> {
                // Only creative players (instabuild) get a full max-size copy of the slot on the
                // cursor; the slot itself is left unchanged.
                if (player.getAbilities().instabuild && !before.isEmpty()) {
                    player.containerMenu.setCarried(
                            before.copyWithCount(before.getMaxStackSize()));
                }
            }
            case "drop" -> {
                if (!before.isEmpty()) {
                    // all drops the whole slot, otherwise a single item is dropped.
                    var amount = data.getBoolean("all") ? before.getCount() : 1;
                    player.drop(inventory.removeItem(index, amount), true);
                }
            }
            // Moves the slot's contents into the connected network's storage. The client names the
            // resource it expects, and a mismatch with the slot, or a slot holding a wrapped
            // generic stack, is ignored. Only the amount the powered insert accepted is removed,
            // so a partial insert leaves the rest in the slot.
            case "stow" -> {
                if (connection == null) {
                    return "offline";
                }
                if (!(AEKey.fromTagGeneric(player.registryAccess(), data.getCompound("key")) instanceof AEItemKey key)) {
                    throw new IllegalArgumentException("Invalid terminal stow resource");
                }
                if (!key.matches(before) || GenericStack.isWrapped(before)) {
                    return "";
                }
                var inserted = StorageHelper.poweredInsert(
                        connection.grid().getEnergyService(),
                        connection.storage(),
                        key,
                        before.getCount(),
                        connection.source());
                TerminalNetworkStorage.checkAmount(inserted, before.getCount());
                if (inserted > 0) {
                    inventory.removeItem(index, (int) inserted);
                }
            }
            case "swap" -> {
                var hotbar = data.getInt("hotbar");
                // Valid targets are hotbar slots 0 to 8 and the offhand slot; && binds tighter
                // than ||, so any other value above 8 is rejected.
                if (hotbar < 0 || hotbar > 8 && hotbar != Inventory.SLOT_OFFHAND) {
                    throw new IllegalArgumentException("Invalid terminal hotbar slot");
                }
                var returned = player.getInventory().getItem(hotbar);
                var limit = patterns
                        ? 1
                        : TerminalInputDistribution.maximum(returned);
                if (!returned.isEmpty()) {
                    // A non-pattern item cannot be swapped into the pattern slot, and a pattern
                    // first passes through the same import step as a click.
                    if (patterns && !PatternDetailsHelper.isEncodedPattern(returned)) {
                        return "";
                    }
                    if (patterns) {
                        var result = TerminalPatternImport.apply(
                                player,
                                state,
                                returned,
                                connection,
                                data.getBoolean("to_network"));
                        if (!result.isEmpty()) {
                            return result;
                        }
                        if (inventory != state.work().patterns) {
                            // The import replaced the pattern container; clear the old slot and continue on the new one.
                            inventory.setItem(index, ItemStack.EMPTY);
                            inventory = state.work().patterns;
                        }
                    }
                }
                // An oversize hotbar stack is split: only limit items enter the slot and the rest
                // stay in the hotbar. The old slot contents therefore cannot return to the hotbar;
                // they go into the player's inventory, and whatever does not fit is dropped.
                // Example: 64 patterns in the hotbar put 1 in the pattern slot and leave 63.
                if (returned.getCount() > limit) {
                    inventory.setItem(index, returned.split(limit));
                    var leftover = before.copy();
                    player.getInventory().add(leftover);
                    if (!leftover.isEmpty()) {
                        player.drop(leftover, true);
                    }
                } else {
                    // Otherwise the two stacks simply exchange places.
                    inventory.setItem(index, returned);
                    player.getInventory().setItem(hotbar, before);
                }
                player.getInventory().setChanged();
            }
            default -> throw new IllegalArgumentException("Unknown terminal slot shortcut");
        }
        if (!patterns) {
            inputChanged(state, index, before);
        }
        return "";
    }

    /**
     * Called after an edit of physical input slot index. Only a change of item or components
     * counts, so a count change keeps all derived state. A real change clears the ghost ingredient
     * at the same index, drops the recipe context and restarts recipe selection at 0.
     */
    static void inputChanged(
            TerminalPlayerState state,
            int index,
            ItemStack before
    ) {
        if (ItemStack.isSameItemSameComponents(
                before,
                state.work().inputs.getItem(index))) {
            return;
        }
        state.work().patternInputs.set(index, null);
        state.work().context(TerminalPatternContext.EMPTY);
        state.work().recipeIndex(0);
        // On the anvil the left input seeds the rename field with its display name, or an empty
        // name when the slot is cleared, and resets the level boost to 0.
        if (index == 0 && state.workspace() == TerminalWorkspace.ANVIL) {
            var left = state.work().inputs.getItem(0);
            state.work().name(left.isEmpty() ? "" : left.getHoverName().getString());
            state.work().boost(0);
        }
    }

    /**
     * Edits a configuration-only slot holding a resource and an amount rather than a real item.
     * Outside the processing page, setting a pattern ingredient also hands back the real item in
     * the physical slot of the same index.
     */
    public static String ghost(
            ServerPlayer player,
            TerminalPlayerState state,
            CompoundTag data
    ) {
        var group = data.getString("inventory");
        var patternInput = group.equals("inputs");
        var output = group.equals("outputs");
        // Pattern inputs need a page that can encode, and outputs exist only on the processing
        // page; the magnet's pickup and insert filters are accepted on any page.
        if (patternInput && !state.workspace().supportsEncoding()
                || output && state.workspace() != TerminalWorkspace.PROCESSING) {
            throw new IllegalArgumentException(
                    "The active page does not support this configuration inventory");
        }
        var inventory = switch (group) {
            case "inputs" -> state.work().patternInputs;
            case "outputs" -> state.work().patternOutputs;
            case "pickup" -> state.magnet().pickup;
            case "insert" -> state.magnet().insert;
            default -> throw new IllegalArgumentException("Unknown terminal ghost inventory");
        };
        var index = data.getInt("index");
        if (index < 0 || index >= inventory.size()) {
            throw new IllegalArgumentException("Invalid terminal ghost index");
        }
        GenericStack value;
        var old = inventory.get(index);
        // When expected is present, the slot must still hold that resource; otherwise the request
        // is dropped silently.
        if (data.contains("expected", Tag.TAG_COMPOUND)) {
            if (old == null || !old.what().equals(AEKey.fromTagGeneric(
                    player.registryAccess(),
                    data.getCompound("expected")))) {
                return "";
            }
        }
        // Three request forms: a named InventoryAction applied to the old value and the cursor by
        // TerminalGhostClicks (valueOf throws on an unknown name); a clear on right click or on an
        // explicit amount of 0; or a set from a sent stack, the cursor, or the old resource.
        if (data.contains("interaction", Tag.TAG_STRING)) {
            value = TerminalGhostClicks.apply(
                    old,
                    player.containerMenu.getCarried(),
                    InventoryAction.valueOf(data.getString("interaction")));
            // Outside the processing page, ingredients must be items and are stored with amount 1.
            if (value != null && patternInput && state.workspace() != TerminalWorkspace.PROCESSING) {
                if (!(value.what() instanceof AEItemKey)) {
                    throw new IllegalArgumentException(
                            "Vanilla recipes require item ingredients");
                }
                value = new GenericStack(value.what(), 1);
            }
        } else if (data.getInt("button") == 1
                || data.contains("amount", Tag.TAG_LONG) && data.getLong("amount") == 0) {
            value = null;
        } else {
            if (data.contains("stack", Tag.TAG_COMPOUND)) {
                value = GenericStack.readTag(
                        player.registryAccess(),
                        data.getCompound("stack"));
            } else {
                value = GenericStack.fromItemStack(player.containerMenu.getCarried());
                if (value == null) {
                    // Nothing carried: keep the current resource and only change its amount.
                    value = old;
                }
            }
            // No stack sent, nothing carried and an empty slot leave nothing to set.
            if (value == null) {
                return "";
            }
            // An explicit amount overrides the resource's own: carrying 16 iron with an amount of
            // 4 stores iron with amount 4. Zero is handled above as a clear, so only negative
            // values reach the check below.
            var amount = data.contains("amount", Tag.TAG_LONG)
                    ? data.getLong("amount")
                    : value.amount();
            if (amount <= 0) {
                throw new IllegalArgumentException("Invalid ghost amount");
            }
            if (patternInput && state.workspace() != TerminalWorkspace.PROCESSING) {
                if (!(value.what() instanceof AEItemKey)) {
                    throw new IllegalArgumentException(
                            "Vanilla recipes require item ingredients");
                }
                amount = 1;
            }
            value = new GenericStack(value.what(), amount);
        }
        // Outside the processing page a ghost ingredient and a real item cannot share an index, so
        // the real item goes back to the player first. Space is checked before it is removed, so a
        // full inventory aborts the whole edit with inventory_full and the ghost slot keeps its
        // old value.
        if (patternInput && state.workspace() != TerminalWorkspace.PROCESSING) {
            var physical = state.work().inputs.getItem(index);
            if (!physical.isEmpty()) {
                if (TerminalNetworkStorage.inventoryCapacity(player, physical)
                        < physical.getCount()) {
                    return "inventory_full";
                }
                var returned = state.work().inputs.removeItemNoUpdate(index);
                player.getInventory().add(returned);
                if (!returned.isEmpty()) {
                    throw new IllegalStateException(
                            "Terminal configuration lost reserved return capacity");
                }
            }
        }
        inventory.set(index, value);
        // Changing only the amount of the same resource keeps the recipe context, match mode and
        // recipe index. Any other change, including a clear, resets them; on the processing page
        // it also resets the slot's match mode to EXACT, with output selecting the outputs side.
        var preserveMatch = old != null
                && value != null
                && old.what().equals(value.what());
        if ((patternInput || output) && !preserveMatch) {
            state.work().context(TerminalPatternContext.EMPTY);
            if (state.workspace() == TerminalWorkspace.PROCESSING) {
                state.work().matching.set(output, index, ProcessingMatchMode.EXACT);
            }
            if (patternInput) {
                state.work().recipeIndex(0);
            }
        }
        return "";
    }
}
