/*
 * Carries out AE2 terminal inventory gestures on the server, moving items between a player's
 * cursor or inventory slots and the network storage reached through a TerminalConnection. interact
 * copies the player's items list, dispatches on the InventoryAction to
 * TerminalContainerItemActions for fill and empty gestures or to private helpers that insert from
 * or extract into the carried stack or slots, then sends a slot packet for each inventory index
 * whose stack changed. Every insert and extract goes through StorageHelper's powered operations
 * with the connection's energy service, storage and action source. The class holds no state
 * between calls.
 */
package com.cyledex.data_energistics.common.terminal.player.storage;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageHelper;
import appeng.helpers.InventoryAction;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Stateless AE2 inventory gesture implementations for player-owned terminals.
 */
@NullMarked
public final class TerminalStorageActions {
    /**
     * Static helpers only, so no instances are made.
     */
    private TerminalStorageActions() {
    }

    /**
     * Runs one gesture for the player and then resyncs changed inventory slots; a null or non-item
     * clickedKey makes most item gestures do nothing, and any action not listed throws
     * IllegalArgumentException.
     */
    public static void interact(ServerPlayer player, TerminalPlayerState state, TerminalConnection connection,
            @Nullable AEKey clickedKey, InventoryAction action) {
        // Copies are taken because the stacks can be changed in place by the gesture, so comparing
        // against the live objects would miss changes.
        ObjectList<ItemStack> before = new ObjectArrayList<>(player.getInventory().items.size());
        for (var stack : player.getInventory().items) {
            before.add(stack.copy());
        }
        switch (action) {
            // The first flag is set for the two MOVE_TO_PLAYER variants and the second for the two
            // FILL_ENTIRE variants; without a clicked key nothing is filled.
            case FILL_ITEM, FILL_ITEM_MOVE_TO_PLAYER, FILL_ENTIRE_ITEM, FILL_ENTIRE_ITEM_MOVE_TO_PLAYER -> {
                if (clickedKey != null) {
                    TerminalContainerItemActions.fill(player, state, connection, clickedKey,
                            action == InventoryAction.FILL_ITEM_MOVE_TO_PLAYER
                                    || action == InventoryAction.FILL_ENTIRE_ITEM_MOVE_TO_PLAYER,
                            action == InventoryAction.FILL_ENTIRE_ITEM
                                    || action == InventoryAction.FILL_ENTIRE_ITEM_MOVE_TO_PLAYER);
                }
            }
            // Emptying does not use the clicked key at all.
            case EMPTY_ITEM, EMPTY_ENTIRE_ITEM -> TerminalContainerItemActions.empty(player, state, connection,
                    action == InventoryAction.EMPTY_ENTIRE_ITEM);
            case PICKUP_OR_SET_DOWN, SPLIT_OR_PLACE_SINGLE -> {
                // A non-item key such as a fluid ignores these clicks; a non-empty cursor is
                // inserted whatever was clicked, while extracting into an empty cursor needs an
                // item key.
                if (clickedKey == null || clickedKey instanceof AEItemKey) {
                    if (!player.containerMenu.getCarried().isEmpty()) {
                        insertCursor(player, connection, action == InventoryAction.SPLIT_OR_PLACE_SINGLE);
                    } else if (clickedKey instanceof AEItemKey item) {
                        extractCursor(player, connection, item, action == InventoryAction.SPLIT_OR_PLACE_SINGLE);
                    }
                }
            }
            // Places one item from the cursor into storage.
            case ROLL_DOWN -> {
                if (clickedKey == null || clickedKey instanceof AEItemKey) {
                    insertCursor(player, connection, true);
                }
            }
            // Pulls one item onto the cursor.
            case ROLL_UP, PICKUP_SINGLE -> {
                if (clickedKey instanceof AEItemKey item) {
                    extractSingle(player, connection, item);
                }
            }
            case SHIFT_CLICK, MOVE_REGION -> {
                if (clickedKey instanceof AEItemKey item) {
                    var slots = playerSlots(player);
                    // SHIFT_CLICK fills at most one slot, while MOVE_REGION repeats up to once per
                    // inventory index, for example 36 times for a 36-entry items list.
                    int maxOperations = action == InventoryAction.MOVE_REGION
                            ? player.getInventory().items.size() : 1;
                    // The body is empty because the condition does the work; the loop ends early
                    // once no slot can take more or storage yields nothing.
                    for (int index = 0; index < maxOperations && moveStackToPlayer(connection, item, slots); index++) {
                    }
                }
            }
            case CREATIVE_DUPLICATE -> {
                // Only creative-mode players get a full stack on the cursor, and nothing is taken
                // from storage.
                if (player.getAbilities().instabuild && clickedKey instanceof AEItemKey item) {
                    player.containerMenu.setCarried(item.toStack(item.getMaxStackSize()));
                }
            }
            default -> throw new IllegalArgumentException("Unsupported terminal storage action: " + action);
        }
        // Only indices of the items list are compared, so changes elsewhere get no packet here.
        for (int index = 0; index < before.size(); index++) {
            var current = player.getInventory().getItem(index);
            if (!ItemStack.matches(before.get(index), current)) {
                // -2 targets the player inventory directly
                player.connection.send(new ClientboundContainerSetSlotPacket(-2, 0, index, current));
            }
        }
    }

    /**
     * Puts either one item or the whole carried stack into storage and leaves the remainder on the
     * cursor.
     */
    private static void insertCursor(ServerPlayer player, TerminalConnection connection, boolean single) {
        var carried = player.containerMenu.getCarried();
        var key = AEItemKey.of(carried);
        // An empty cursor gives no key, and the method returns without change.
        if (key == null) {
            return;
        }
        int requested = single ? 1 : carried.getCount();
        long inserted = StorageHelper.poweredInsert(connection.grid().getEnergyService(), connection.storage(), key,
                requested, connection.source());
        TerminalNetworkStorage.checkAmount(inserted, requested);
        if (inserted > 0) {
            // For example 64 carried and 40 inserted leaves 24 on the cursor; inserting all of
            // them leaves a count of zero.
            player.containerMenu.setCarried(carried.copyWithCount(carried.getCount() - (int) inserted));
        }
    }

    /**
     * Fills the empty cursor with up to one full stack, or with half of what storage can give when
     * half is set.
     */
    private static void extractCursor(ServerPlayer player, TerminalConnection connection, AEItemKey key, boolean half) {
        long requested = key.getMaxStackSize();
        if (half) {
            long visible = connection.storage().extract(key, requested, Actionable.SIMULATE, connection.source());
            TerminalNetworkStorage.checkAmount(visible, requested);
            // Rounds up: 7 visible gives 4 and 1 visible gives 1; since the simulation asked for
            // at most a stack, 64 visible of a 64-stack item gives 32.
            requested = (visible + 1) / 2;
        }
        // Zero here means storage has none of the item, so no powered extraction is tried.
        if (requested == 0) {
            return;
        }
        long extracted = StorageHelper.poweredExtraction(connection.grid().getEnergyService(), connection.storage(),
                key, requested, connection.source());
        TerminalNetworkStorage.checkAmount(extracted, requested);
        if (extracted > 0) {
            // The cursor is replaced, which is correct only because interact calls this with an
            // empty cursor.
            player.containerMenu.setCarried(key.toStack((int) extracted));
        }
    }

    private static void extractSingle(ServerPlayer player, TerminalConnection connection, AEItemKey key) {
        var carried = player.containerMenu.getCarried();
        // The cursor must be empty or hold the same item below its stack limit; for example 63 of
        // a 64-stack item becomes 64, while 64 stops here.
        if (!carried.isEmpty() && (!key.matches(carried) || carried.getCount() >= carried.getMaxStackSize())) {
            return;
        }
        long extracted = StorageHelper.poweredExtraction(connection.grid().getEnergyService(), connection.storage(),
                key, 1, connection.source());
        TerminalNetworkStorage.checkAmount(extracted, 1);
        if (extracted > 0) {
            player.containerMenu.setCarried(carried.isEmpty() ? key.toStack(1)
                    : carried.copyWithCount(carried.getCount() + 1));
        }
    }

    /**
     * Lists the player's inventory slots in the order of the player's own inventory menu, but
     * substitutes the slot from the open container menu with the same container index where one
     * exists, so placements go through the menu the player has open.
     */
    private static ObjectList<Slot> playerSlots(ServerPlayer player) {
        Int2ObjectOpenHashMap<Slot> hostSlots = new Int2ObjectOpenHashMap<>();
        for (var slot : player.containerMenu.slots) {
            if (TerminalNetworkStorage.isPlayerInventorySlot(player, slot)) {
                // putIfAbsent keeps the first open-menu slot seen for each container index.
                hostSlots.putIfAbsent(slot.getContainerSlot(), slot);
            }
        }
        ObjectList<Slot> result = new ObjectArrayList<>();
        for (var slot : player.inventoryMenu.slots) {
            if (TerminalNetworkStorage.isPlayerInventorySlot(player, slot)) {
                result.add(hostSlots.getOrDefault(slot.getContainerSlot(), slot));
            }
        }
        return result;
    }

    /**
     * Fills the first usable slot and reports whether anything moved; a false result stops the
     * caller's loop.
     */
    private static boolean moveStackToPlayer(TerminalConnection connection, AEItemKey key, ObjectList<Slot> slots) {
        var template = key.toStack();
        for (var slot : slots) {
            // Inactive slots and slots that refuse the item are skipped.
            if (!slot.isActive() || !slot.mayPlace(template)) {
                continue;
            }
            var current = slot.getItem();
            if (!current.isEmpty() && !key.matches(current)) {
                continue;
            }
            // Room counts toward the slot's limit for the stack; for example 20 held with a limit
            // of 64 leaves room for 44, which fills the slot to 64 when storage has that many.
            int room = slot.getMaxStackSize(current.isEmpty() ? template : current) - current.getCount();
            if (room <= 0) {
                continue;
            }
            long extracted = StorageHelper.poweredExtraction(connection.grid().getEnergyService(),
                    connection.storage(), key, room, connection.source());
            TerminalNetworkStorage.checkAmount(extracted, room);
            // Storage ran out, so trying later slots would also yield nothing.
            if (extracted == 0) {
                return false;
            }
            slot.setByPlayer(key.toStack(current.getCount() + (int) extracted));
            return true;
        }
        return false;
    }
}
