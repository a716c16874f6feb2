/*
 * Compares output lists by building per-item totals with totals, which skips empty stacks and keys
 * each stack by its item and components. The pattern overloads sum the encoded processing outputs
 * the same way and require the two maps to be equal. The operation overloads compare the expected
 * and actual lists, either exactly or as an upper bound.
 */
package com.cyledex.data_energistics.common.crafting.packaged.recipe;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.api.crafting.packaged.PackagedMachineOperation;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Compares what a packaged machine makes with what is expected of it: a pattern's encoded outputs, or the outputs an
 * operation planned. Stacks are compared as totals per item (with its components); empty stacks count for nothing.
 */
public final class PackagedOutputMatching {
    private PackagedOutputMatching() {
    }

    /** The pattern's outputs are exactly count of the stack's item. */
    public static boolean matches(IPatternDetails pattern, ItemStack output, int count) {
        // E.g. one item with count 2 matches only a pattern whose outputs total exactly 2 of that
        // item.
        return matches(pattern, List.of(output.copyWithCount(count)));
    }

    /** The pattern's outputs (a processing pattern's) are exactly these stacks. */
    public static boolean matches(IPatternDetails pattern, List<ItemStack> outputs) {
        var encoded = pattern.getDefinition().get(AEComponents.ENCODED_PROCESSING_PATTERN);
        // A pattern without encoded processing outputs never matches.
        if (encoded == null) {
            return false;
        }
        Object2LongOpenHashMap<AEKey> encodedTotals = new Object2LongOpenHashMap<>();
        for (GenericStack stack : encoded.sparseOutputs()) {
            // Sparse outputs may hold empty slots as null.
            if (stack != null) {
                encodedTotals.addTo(stack.what(), stack.amount());
            }
        }
        // Encoded keys can be any AEKey, so a non-item output never equals the item totals. An
        // empty encoding never matches, not even an empty list.
        return !encodedTotals.isEmpty() && encodedTotals.equals(totals(outputs));
    }

    /** Everything expected has arrived, and nothing else. */
    public static boolean matches(PackagedMachineOperation operation, List<ItemStack> expected, List<ItemStack> actual) {
        return totals(expected).equals(totals(actual));
    }

    /** What has arrived so far can still become the expected outputs: no other item, and no more of one. */
    public static boolean acceptsPartial(PackagedMachineOperation operation, List<ItemStack> expected, List<ItemStack> actual) {
        Object2LongOpenHashMap<AEKey> allowed = totals(expected);
        for (Object2LongMap.Entry<AEKey> entry : totals(actual).object2LongEntrySet()) {
            // getLong gives 0 for an item that was not expected, so any unexpected item fails;
            // expecting 4 of an item, 3 passes and 5 fails.
            if (entry.getLongValue() > allowed.getLong(entry.getKey())) {
                return false;
            }
        }
        return true;
    }

    private static Object2LongOpenHashMap<AEKey> totals(List<ItemStack> stacks) {
        Object2LongOpenHashMap<AEKey> totals = new Object2LongOpenHashMap<>();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) {
                totals.addTo(AEItemKey.of(stack), stack.getCount());
            }
        }
        return totals;
    }
}
