/*
 * Shared helper for the Botania pattern adapters. It checks a partly encoded input list against a
 * recipe's required items and completes it, or refuses it.
 */
package com.cyledex.data_energistics.integration.magic.botania.packaged;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * What the Botania pattern completions share.
 */
final class BotaniaPatternEncoding {
    private BotaniaPatternEncoding() {
    }

    /**
     * Counts the entries already encoded against what the recipe needs, then writes what is still missing after the
     * last non-null entry. Null when an entry is not an item the recipe needs, is more than it needs, or the missing
     * ones do not fit in the slots. Example: need vial×1, wart×1, sugar×1, encoded [wart×1] gives [wart×1, vial×1,
     * sugar×1].
     */
    static @Nullable List<@Nullable GenericStack> appendMissing(
            List<@Nullable GenericStack> original,
            List<ItemStack> required,
            int slotLimit) {
        // A linked map keeps the keys in the order of the recipe's required list, so the missing
        // items are appended in recipe order.
        Object2LongLinkedOpenHashMap<AEItemKey> missing = new Object2LongLinkedOpenHashMap<>();
        for (ItemStack stack : required) {
            // An empty required stack makes the whole completion fail. A count of 0 also counts as
            // empty.
            if (stack.isEmpty()) {
                return null;
            }
            // Equal items are merged. Two separate sugar×1 entries become sugar×2.
            missing.addTo(AEItemKey.of(stack), stack.getCount());
        }
        for (GenericStack stack : original) {
            if (stack == null) {
                continue;
            }
            // The map's default value is 0, so an item the recipe does not need always fails this
            // check, as does an amount greater than what is still missing.
            if (stack.amount() <= 0L
                    || !(stack.what() instanceof AEItemKey item)
                    || missing.getLong(item) < stack.amount()) {
                return null;
            }
            missing.addTo(item, -stack.amount());
        }

        // A copy of the input, so the caller's list is left unchanged.
        ObjectArrayList<@Nullable GenericStack> result = new ObjectArrayList<>(original);
        int tail = result.size();
        // Trailing nulls are skipped so that appended entries fill those empty slots first. For
        // example, [wart, null, null] gives tail 1, so vial goes to slot 1 and sugar to slot 2.
        while (tail > 0 && result.get(tail - 1) == null) {
            tail--;
        }
        for (Object2LongMap.Entry<AEItemKey> entry : missing.object2LongEntrySet()) {
            // Items the encoded entries already cover in full are not written again.
            if (entry.getLongValue() == 0L) {
                continue;
            }
            // Checked before each write. With slotLimit 2 and two items still missing after wart,
            // the second of them returns null.
            if (tail >= slotLimit) {
                return null;
            }
            GenericStack stack = new GenericStack(entry.getKey(), entry.getLongValue());
            // An existing trailing null slot is overwritten. Past the end of the list, the list
            // grows instead.
            if (tail < result.size()) {
                result.set(tail, stack);
            } else {
                result.add(stack);
            }
            tail++;
        }
        return result;
    }
}
