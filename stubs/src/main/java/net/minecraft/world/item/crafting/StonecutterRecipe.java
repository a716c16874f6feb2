// Stand-in for Minecraft's StonecutterRecipe: a stonecutter cutting one ingredient into a result stack.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class StonecutterRecipe extends SingleItemRecipe {
    public StonecutterRecipe(String group, Ingredient ingredient, ItemStack result) {
        super(RecipeType.STONECUTTING, group, ingredient, result);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        throw new UnsupportedOperationException("The stand-in has no stonecutter recipe serializer");
    }
}
