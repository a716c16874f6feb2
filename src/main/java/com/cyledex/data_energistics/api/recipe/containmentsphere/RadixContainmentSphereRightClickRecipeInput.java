/*
 * Wraps an item stack and a block state as one recipe input, but only the stack is visible through
 * the slot view, as a single slot at index 0.
 */
package com.cyledex.data_energistics.api.recipe.containmentsphere;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.block.state.BlockState;

public record RadixContainmentSphereRightClickRecipeInput(ItemStack stack, BlockState state) implements RecipeInput {
    @Override
    public ItemStack getItem(int index) {
        // Any index other than 0 yields the empty stack rather than throwing.
        return index == 0 ? this.stack : ItemStack.EMPTY;
    }

    @Override
    public int size() {
        return 1;
    }
}
