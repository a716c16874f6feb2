package com.cyledex.data_energistics.common.terminal.player.magnet;

import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;

import java.util.Objects;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Defines stacks that the automatic restocker may replace through the AE network.
 *
 */
public final class TerminalRestockSupply {
    /**
     * Items carrying this tag in the ae2wtlib namespace are never restocked.
     */
    private static final TagKey<Item> NO_RESTOCK = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("ae2wtlib", "no_restock"));

    private TerminalRestockSupply() {
    }

    /**
     * Tests restock eligibility.
     *
     * @param stack item to test
     * @return {@code true} for a non-empty stackable item not tagged as excluded
     */
    public static boolean eligible(ItemStack stack) {
        // Empty stacks, stacks whose maximum size is 1, and tagged items are excluded.
        return !stack.isEmpty() && stack.getMaxStackSize() > 1 && !stack.is(NO_RESTOCK);
    }

    /**
     * Calculates how many matching items disappeared from a slot during an interaction.
     *
     * @param previous slot contents before the interaction
     * @param current slot contents after the interaction
     * @return number of items that must be reimbursed
     */
    public static int consumed(ItemStack previous, ItemStack current) {
        // An empty slot counts as the same item, but a different item or different components in
        // the slot means nothing is repaid. For example, 16 before and 13 after gives 3.
        if (!eligible(previous) || !current.isEmpty() && !ItemStack.isSameItemSameComponents(previous, current)) {
            return 0;
        }
        // A slot that grew, for example from 16 to 20, gives 0 rather than a negative count.
        return Math.max(0, previous.getCount() - current.getCount());
    }

    /**
     * Extracts available consumed items and appends them to the post-interaction stack.
     *
     * @param previous slot contents before consumption
     * @param current slot contents after item use
     * @param connection network source to reimburse from
     * @return the repaid stack, or {@code current} when no reimbursement occurred
     */
    public static ItemStack pay(ItemStack previous, ItemStack current, TerminalConnection connection) {
        int consumed = consumed(previous, current);
        if (consumed == 0) {
            return current;
        }
        // This cannot be null, because a positive consumed count means previous passed eligible
        // and is not empty.
        var key = Objects.requireNonNull(AEItemKey.of(previous));
        long extracted = StorageHelper.poweredExtraction(connection.grid().getEnergyService(),
                connection.storage(), key, consumed, connection.source());
        TerminalNetworkStorage.checkAmount(extracted, consumed);
        if (extracted == 0) {
            return current;
        }
        // Copying previous keeps its components. For example, 13 left plus 3 extracted gives a
        // stack of 16.
        return previous.copyWithCount(current.getCount() + (int) extracted);
    }
}
