/*
 * Matches supplied items to recipe ingredients one by one. match flattens every supply into
 * per-item counts in first-seen order and requires the total to equal the ingredient count. assign
 * then tries items for each ingredient in turn and backs out when a later ingredient is left with
 * nothing.
 */
package com.cyledex.data_energistics.common.crafting.packaged.recipe;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.jspecify.annotations.Nullable;

/**
 * Assigns the items supplied to a packaged operation to a recipe's ingredients, one item each.
 */
public final class PackagedIngredientAssignment {
    private PackagedIngredientAssignment() {
    }

    /**
     * The item taken by each ingredient, in the ingredients' order; null when the supplies hold anything but items,
     * or cannot fill every ingredient with nothing left over.
     */
    public static @Nullable ObjectList<ItemStack> match(List<Ingredient> ingredients, KeyCounter[] supplied) {
        Object2LongLinkedOpenHashMap<AEItemKey> available = new Object2LongLinkedOpenHashMap<>();
        long total = 0L;
        for (KeyCounter counter : supplied) {
            for (Object2LongMap.Entry<AEKey> entry : counter) {
                // A non-item key, or a zero or negative amount, rejects the whole supply.
                if (!(entry.getKey() instanceof AEItemKey item) || entry.getLongValue() <= 0L) {
                    return null;
                }
                available.addTo(item, entry.getLongValue());
                total += entry.getLongValue();
            }
        }
        // E.g. three ingredients with 2 A and 2 B supplied total 4, so the result is null; this
        // check also means nothing is left over once each ingredient takes one.
        if (total != ingredients.size()) {
            return null;
        }
        ObjectList<ItemStack> assigned = new ObjectArrayList<>();
        return assign(ingredients, available, assigned) ? assigned : null;
    }

    /** Depth first: an ingredient that two supplies fit may need the other one to leave room for a later ingredient. */
    private static boolean assign(List<Ingredient> ingredients, Object2LongLinkedOpenHashMap<AEItemKey> available, ObjectList<ItemStack> assigned) {
        if (assigned.size() == ingredients.size()) {
            return true;
        }
        // The next ingredient is the one whose index equals the number already assigned.
        Ingredient ingredient = ingredients.get(assigned.size());
        // The linked map keeps first-seen order, so the same supplies are always tried in the same
        // order.
        for (Object2LongMap.Entry<AEItemKey> entry : available.object2LongEntrySet()) {
            if (entry.getLongValue() <= 0L || !ingredient.test(entry.getKey().toStack())) {
                continue;
            }
            entry.setValue(entry.getLongValue() - 1L);
            assigned.add(entry.getKey().toStack());
            if (assign(ingredients, available, assigned)) {
                return true;
            }
            // Undo before trying the next item. With ingredients [A or B, A] and one A and one B
            // supplied, A is tried first for the first ingredient and the second then finds none;
            // trying B first and then A succeeds.
            assigned.removeLast();
            entry.setValue(entry.getLongValue() + 1L);
        }
        return false;
    }
}
