// Stand-in for Botania's RecipeUtils: recipe input helpers.
package vazkii.botania.common.crafting.recipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import vazkii.botania.api.brew.BrewContainer;
import vazkii.botania.api.recipe.ProcessingRecipeInput;

public final class RecipeUtils {
    private RecipeUtils() {
    }

    /** The stacks as they are, one slot each, not split into single items. */
    public static ProcessingRecipeInput getInputFromListWithoutUnstacking(List<ItemStack> stacks) {
        return new ProcessingRecipeInput(List.copyOf(stacks));
    }

    /** Every registered item that holds brews. */
    public static Ingredient getBrewContainerIngredient() {
        List<Item> containers = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BrewContainer) {
                containers.add(item);
            }
        }
        return Ingredient.of(containers.toArray(Item[]::new));
    }
}
