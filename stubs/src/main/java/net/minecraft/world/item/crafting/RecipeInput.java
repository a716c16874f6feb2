// Stand-in for Minecraft's RecipeInput: the item slots a recipe is matched against.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/**
 * Minecraft's RecipeInput also has a default isEmpty method; this stub has none.
 */
public interface RecipeInput {
    ItemStack getItem(int index);

    int size();
}
