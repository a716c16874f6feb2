// Stand-in for Botania's BotanicalBreweryRecipe: a brew made from ingredients into a brew container.
package vazkii.botania.api.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

public interface BotanicalBreweryRecipe extends Recipe<ProcessingRecipeInput> {
    /** The container filled with this recipe's brew, or EMPTY when the container cannot hold it. */
    ItemStack getOutput(ItemStack container);
}
