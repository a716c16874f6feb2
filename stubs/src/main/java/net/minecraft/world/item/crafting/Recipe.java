// Stand-in for Minecraft's Recipe: what a recipe answers to the recipe manager and the game.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    ItemStack getResultItem(HolderLookup.Provider registries);

    /** What stays in each slot after crafting; the stand-in's items leave nothing behind. */
    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> remaining = NonNullList.create();
        for (int index = 0; index < input.size(); index++) {
            // Even a water bucket leaves no empty bucket here, where Minecraft puts each item's
            // crafting remainder back into its slot.
            remaining.add(ItemStack.EMPTY);
        }
        return remaining;
    }

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    /** A special recipe is kept out of the recipe book. */
    default boolean isSpecial() {
        return false;
    }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
