// Stand-in for Minecraft's SingleItemRecipe: one ingredient makes one result stack.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public abstract class SingleItemRecipe implements Recipe<SingleRecipeInput> {
    protected final Ingredient ingredient;
    protected final ItemStack result;
    protected final String group;
    private final RecipeType<?> type;

    public SingleItemRecipe(RecipeType<?> type, String group, Ingredient ingredient, ItemStack result) {
        this.type = type;
        this.group = group;
        this.ingredient = ingredient;
        this.result = result;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(ingredient);
        return ingredients;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    /** The stand-in registers no vanilla serializers. */
    @Override
    public RecipeSerializer<?> getSerializer() {
        // Minecraft returns the serializer its constructor was given; this stub takes none and
        // always throws.
        throw new UnsupportedOperationException("No serializer for the stand-in's single item recipe");
    }
}
