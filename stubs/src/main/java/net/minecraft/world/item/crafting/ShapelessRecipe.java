// Stand-in for Minecraft's ShapelessRecipe: each ingredient matched by one grid item, in any place.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<Ingredient> open = new ArrayList<>(ingredients);
        for (var stack : input.items()) {
            if (stack.isEmpty()) continue;
            // Each item takes the first open ingredient that accepts it, without backtracking,
            // where Minecraft searches every assignment. For example, with A accepting x or y and
            // B accepting only x, items x then y fail here, though x to B and y to A would fit.
            if (!open.removeIf(new java.util.function.Predicate<>() {
                boolean taken;

                @Override
                public boolean test(Ingredient ingredient) {
                    if (taken || !ingredient.test(stack)) return false;
                    return taken = true;
                }
            })) return false;
        }
        return open.isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= ingredients.size();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    /** The stand-in registers no vanilla serializers. */
    @Override
    public RecipeSerializer<?> getSerializer() {
        throw new UnsupportedOperationException("No serializer for the stand-in's shapeless recipe");
    }
}
