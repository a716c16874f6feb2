// Stand-in for EMI's StandardRecipeHandler: a recipe handler that fills a recipe into fixed crafting slots.
package dev.emi.emi.api.recipe.handler;

import dev.emi.emi.api.recipe.EmiRecipe;

import java.util.List;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public interface StandardRecipeHandler<T extends AbstractContainerMenu> extends EmiRecipeHandler<T> {
    /** The slots the recipe's ingredients go into, in ingredient order. */
    List<Slot> getCraftingSlots(EmiRecipe recipe, T handler);
}
