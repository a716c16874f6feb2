/*
 * Carries a recipe's inputs as three lists: item stacks, appeng GenericStacks for fluids, and
 * GenericStacks for keys whose entries may be null.
 */
package com.cyledex.data_energistics.api.recipe.reassembler;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

import org.jspecify.annotations.Nullable;

/// Immutable recipe input; all given lists are copied into immutable lists.
public record DataRipperReassemblerRecipeInput(
        ObjectList<ItemStack> items,
        ObjectList<GenericStack> fluidInputs,
        ObjectList<@Nullable GenericStack> keyInputs
) implements RecipeInput {
    /**
     * Each component stores the result of FastUtilCollections.immutableList, not the argument
     * itself.
     */
    public DataRipperReassemblerRecipeInput(
            ObjectList<ItemStack> items,
            ObjectList<GenericStack> fluidInputs,
            ObjectList<@Nullable GenericStack> keyInputs
    ) {
        this.items = FastUtilCollections.immutableList(items);
        this.fluidInputs = FastUtilCollections.immutableList(fluidInputs);
        this.keyInputs = FastUtilCollections.immutableList(keyInputs);
    }

    /**
     * RecipeInput sees only the item list. Fluid and key inputs are reached only through their
     * record accessors.
     */
    @Override
    public ItemStack getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public int size() {
        return this.items.size();
    }
}
