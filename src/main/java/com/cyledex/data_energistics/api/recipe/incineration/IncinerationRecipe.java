/*
 * Holds one incineration recipe: the block the input's base state must be, an optional non-air
 * block to transform into, counted item inputs and result stacks. The constructor expands each
 * counted input into that many single ingredients. matches assigns those entries to the input
 * stacks through assignIngredients, each stack covering up to its item count. The first result
 * stands in as the vanilla result item.
 */
package com.cyledex.data_energistics.api.recipe.incineration;

import com.cyledex.data_energistics.common.data.DERecipes;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Arrays;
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

import org.jspecify.annotations.Nullable;

public final class IncinerationRecipe implements Recipe<IncinerationRecipeInput> {
    private final Block baseBlock;
    private final Optional<Block> transformedBlock;
    private final NonNullList<IncinerationIngredient> itemInputs;
    /**
     * One entry per needed item, in input order; see expandIngredients.
     */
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
        // Only air is refused; an empty transform block is allowed.
        if (transformedBlock.filter(block -> block.defaultBlockState().isAir()).isPresent()) {
            throw new IllegalArgumentException("Incineration transform block must not be air");
        }
        this.itemInputs = NonNullList.copyOf(itemInputs);
        this.ingredients = expandIngredients(itemInputs);
        this.results = NonNullList.copyOf(results);
    }

    @Override
    public boolean matches(IncinerationRecipeInput input, Level level) {
        // Checked first so the assignment search runs only on the right block.
        if (!input.baseState().is(this.baseBlock)) {
            return false;
        }

        // Leftover items are ignored.
        return !input.items().isEmpty() && assignIngredients(input.items()) != null;
    }

    /**
     * Gives each entry of {@link #getIngredients()} the index of a stack it fits, a stack taking at
     * most its count of entries; null when some entry finds none. An entry already given to a stack
     * may move to another stack it fits, so the order of the entries does not decide the match.
     */
    public int @Nullable [] assignIngredients(List<ItemStack> stacks) {
        // -1 marks an unassigned entry; load counts the entries each stack currently holds.
        int[] assigned = new int[this.ingredients.size()];
        Arrays.fill(assigned, -1);
        int[] load = new int[stacks.size()];
        for (var entry = 0; entry < assigned.length; entry++) {
            // A fresh visited array per entry lets each search enter a stack at most once, which
            // ends the recursion.
            if (!assignEntry(entry, stacks, assigned, load, new boolean[stacks.size()])) {
                return null;
            }
        }
        return assigned;
    }

    /**
     * Seats entry on a matching stack with spare items, or else on a full one by moving one of
     * that stack's entries to another stack. Example: stack 0 is coal x1, stack 1 is charcoal x1,
     * entry 0 fits both and entry 1 fits only coal. Entry 0 takes stack 0. Entry 1 then finds
     * stack 0 full, re-seats entry 0 on stack 1, and takes stack 0.
     */
    private boolean assignEntry(int entry, List<ItemStack> stacks, int[] assigned, int[] load, boolean[] visited) {
        for (var stack = 0; stack < stacks.size(); stack++) {
            if (visited[stack] || !this.ingredients.get(entry).test(stacks.get(stack))) {
                continue;
            }
            visited[stack] = true;
            if (load[stack] < stacks.get(stack).getCount()) {
                assigned[entry] = stack;
                load[stack]++;
                return true;
            }
            // Load stays the same here, because the moved entry's slot passes to this one.
            for (var other = 0; other < assigned.length; other++) {
                if (assigned[other] == stack && assignEntry(other, stacks, assigned, load, visited)) {
                    assigned[entry] = stack;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(IncinerationRecipeInput input, HolderLookup.Provider registries) {
        // Copies so the caller cannot change the stored result.
        return getResultItem(registries).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // The constructor allows an empty results list, which gives the empty stack here.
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
     * Inputs (coal, 2) and (stick, 1) give [coal, coal, stick].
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
