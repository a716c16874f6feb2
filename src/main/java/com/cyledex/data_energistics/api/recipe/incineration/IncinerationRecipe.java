package com.cyledex.data_energistics.api.recipe.incineration;

import com.cyledex.data_energistics.common.data.DERecipes;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Matches on a base block state plus item stacks. Vanilla callers only see the first entry of the
 * result list.
 */
public final class IncinerationRecipe implements Recipe<IncinerationRecipeInput> {
    private final Block baseBlock;
    private final Optional<Block> transformedBlock;
    private final NonNullList<IncinerationIngredient> itemInputs;
    private final NonNullList<Ingredient> ingredients;
    private final NonNullList<ItemStack> results;

    public IncinerationRecipe(
            Block baseBlock,
            Optional<Block> transformedBlock,
            List<IncinerationIngredient> itemInputs,
            List<ItemStack> results
    ) {
        this.baseBlock = baseBlock;
        this.transformedBlock = transformedBlock;
        // An air transform block is rejected when the recipe is built, including when it is
        // decoded.
        if (transformedBlock.filter(block -> block.defaultBlockState().isAir()).isPresent()) {
            throw new IllegalArgumentException("Incineration transform block must not be air");
        }
        this.itemInputs = NonNullList.copyOf(itemInputs);
        // Each ingredient is repeated count times. For example, {stick x2, coal x1} becomes
        // [stick, stick, coal], so matching can use up one entry per item.
        this.ingredients = expandIngredients(itemInputs);
        this.results = NonNullList.copyOf(results);
    }

    @Override
    public boolean matches(IncinerationRecipeInput input, Level level) {
        if (!input.baseState().is(this.baseBlock)) {
            return false;
        }

        // This is a working copy. Entries are removed as items use them up, and the recipe's own
        // list is left unchanged.
        NonNullList<Ingredient> remainingIngredients = NonNullList.copyOf(this.ingredients);
        for (var itemStack : input.items()) {
            var remainingCount = itemStack.getCount();
            Iterator<Ingredient> remainingIterator = remainingIngredients.iterator();
            // One stack can use up several entries, at most its count. Entries are taken in list
            // order, so each item goes to the first ingredient it fits.
            while (remainingIterator.hasNext() && remainingCount > 0) {
                if (remainingIterator.next().test(itemStack)) {
                    remainingIterator.remove();
                    remainingCount--;
                }
            }
            // Returns true as soon as every entry is used up. Later stacks and leftover items are
            // ignored.
            if (remainingIngredients.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public ItemStack assemble(IncinerationRecipeInput input, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // This is not a grid recipe, so it never fits a crafting grid.
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Only the first result is reported here. An empty list gives EMPTY.
        return this.results.isEmpty() ? ItemStack.EMPTY : this.results.getFirst();
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return this.ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return DERecipes.INCINERATION_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return DERecipes.INCINERATION_TYPE.get();
    }

    @Override
    public boolean isSpecial() {
        // Returning true keeps the recipe out of the vanilla recipe book.
        return true;
    }

    public Block getBaseBlock() {
        return this.baseBlock;
    }

    public Optional<Block> getTransformedBlock() {
        return this.transformedBlock;
    }

    public NonNullList<IncinerationIngredient> getItemInputs() {
        return this.itemInputs;
    }

    public NonNullList<ItemStack> getResults() {
        return this.results;
    }

    /**
     * Output order follows the input order, with each ingredient repeated count times.
     */
    private static NonNullList<Ingredient> expandIngredients(List<IncinerationIngredient> inputs) {
        var expanded = new ObjectArrayList<Ingredient>();
        for (var input : inputs) {
            for (var index = 0; index < input.count(); index++) {
                expanded.add(input.ingredient());
            }
        }
        return NonNullList.copyOf(expanded);
    }
}
