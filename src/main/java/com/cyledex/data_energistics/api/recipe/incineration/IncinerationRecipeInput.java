/*
 * Bundles the block state under the fire with the item stacks collected around it, exposing only
 * the stacks through RecipeInput's indexed view.
 */
package com.cyledex.data_energistics.api.recipe.incineration;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block under the fire and the item stacks gathered around it.
 */
public record IncinerationRecipeInput(BlockState baseState, List<ItemStack> items) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        // Delegates to the list, so an index outside 0 to size() - 1 throws
        // IndexOutOfBoundsException.
        return items.get(index);
    }

    @Override
    public int size() {
        // Counts only item stacks; the base block state is not a slot.
        return items.size();
    }
}
