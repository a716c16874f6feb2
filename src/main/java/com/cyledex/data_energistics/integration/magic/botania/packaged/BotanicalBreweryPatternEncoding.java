/*
 * Completes a partly encoded AE2 processing pattern for a Botania brewery recipe. It reads the
 * pattern's sparse inputs and outputs, expands item inputs into one stack per unit, and picks a
 * brew container whose recipe output matches the single chosen output. It then fills the remaining
 * recipe ingredients by backtracking, checks the recipe against the full input list, and appends
 * any missing inputs and outputs (brew result plus remaining items) through
 * BotaniaPatternEncoding.appendMissing. Non-brewery recipes get the given stack back as is; any
 * failed step yields null.
 */
package com.cyledex.data_energistics.integration.magic.botania.packaged;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.EncodedProcessingPattern;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;
import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.Nullable;

import vazkii.botania.api.brew.BrewContainer;
import vazkii.botania.api.recipe.BotanicalBreweryRecipe;
import vazkii.botania.api.recipe.ProcessingRecipeInput;
import vazkii.botania.common.crafting.recipe.RecipeUtils;

final class BotanicalBreweryPatternEncoding {
    private BotanicalBreweryPatternEncoding() {
    }

    /**
     * Null means the pattern cannot be completed. Callers must tell that apart from the unchanged
     * stack returned for other recipe types.
     */
    @Nullable
    static ItemStack complete(ServerLevel level, RecipeHolder<?> holder, ItemStack encodedPattern) {
        if (!(holder.value() instanceof BotanicalBreweryRecipe recipe)) {
            return encodedPattern;
        }

        // A stack without the encoded processing pattern component has nothing to complete.
        var encoded = encodedPattern.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (encoded == null) {
            return null;
        }

        var existingInputs = expand(encoded.sparseInputs());
        var existingOutputs = encoded.sparseOutputs();
        // Exactly one non-null output is required, since it decides the container. Expand gives
        // null when the inputs add up to more than 64 items.
        if (existingInputs == null || existingOutputs.stream().filter(Objects::nonNull).count() != 1) {
            return null;
        }

        // On failure findContainer returns EMPTY rather than null, so the emptiness check is what
        // rejects it.
        var selectedContainer = findContainer(recipe, existingInputs, existingOutputs);
        if (selectedContainer.isEmpty()) {
            return null;
        }

        // Containers are removed so that only real ingredients are matched against the recipe. The
        // chosen container is added back first in the combined list.
        existingInputs.removeIf(stack -> stack.getItem() instanceof BrewContainer);
        var filledIngredients = fillIngredients(recipe, existingInputs, level);
        if (filledIngredients == null) {
            return null;
        }

        var completeInputs = new ObjectArrayList<ItemStack>();
        completeInputs.add(selectedContainer);
        completeInputs.addAll(filledIngredients);

        var input = RecipeUtils.getInputFromListWithoutUnstacking(completeInputs);
        if (!recipe.matches(input, level)) {
            return null;
        }

        var completeOutputs = new ObjectArrayList<ItemStack>();
        completeOutputs.add(recipe.getOutput(selectedContainer));

        for (var remaining : recipe.getRemainingItems(input)) {
            if (!remaining.isEmpty()) {
                completeOutputs.add(remaining.copy());
            }
        }
        // Any empty result or leftover makes the pattern unusable, so the whole completion is
        // refused.
        if (completeOutputs.stream().anyMatch(ItemStack::isEmpty)) {
            return null;
        }

        var encodedInputs = BotaniaPatternEncoding.appendMissing(
                encoded.sparseInputs(),
                completeInputs,
                81);
        var encodedOutputs = BotaniaPatternEncoding.appendMissing(
                existingOutputs,
                completeOutputs,
                27);
        if (encodedInputs == null || encodedOutputs == null) {
            return null;
        }

        // The caller's stack is left unchanged; only the copy gets the new component.
        var result = encodedPattern.copy();
        result.set(AEComponents.ENCODED_PROCESSING_PATTERN,
                new EncodedProcessingPattern(encodedInputs, encodedOutputs));
        return result;
    }

    /**
     * Works on count-1 copies of the chosen ingredients. It returns them, plus any filler items,
     * in recipe ingredient order, or null when no assignment is found.
     */
    @Nullable
    private static ObjectList<ItemStack> fillIngredients(
            BotanicalBreweryRecipe recipe,
            List<ItemStack> selected,
            ServerLevel level) {
        var result = new ObjectArrayList<ItemStack>();
        var remaining = new ObjectArrayList<ItemStack>();
        selected.forEach(stack -> remaining.add(stack.copyWithCount(1)));
        // The budget lives in a one-element array so that decrements made in nested calls carry
        // across every branch. About 4096 calls are allowed before the search gives up.
        return assign(recipe.getIngredients(), remaining, result, new int[] { 4096 })
                ? result
                : null;
    }

    /**
     * Backtracking search: result.size() is the index of the next ingredient to fill. It first
     * tries the player's remaining items, then the ingredient's own example items as fillers. It
     * succeeds only when every ingredient is filled and every chosen item is used. For example,
     * with ingredients [A, B] and chosen [b], A rejects b, a filler a1 is tried, B takes b, and
     * the result is [a1, b].
     */
    private static boolean assign(
            List<Ingredient> ingredients,
            ObjectArrayList<ItemStack> remaining,
            ObjectArrayList<ItemStack> result,
            int[] budget) {
        // Every call costs one unit. Once the budget is negative, all further calls fail at once.
        if (--budget[0] < 0) {
            return false;
        }
        if (result.size() == ingredients.size()) {
            return remaining.isEmpty();
        }

        var ingredient = ingredients.get(result.size());
        for (int index = 0; index < remaining.size(); index++) {
            var candidate = remaining.get(index);
            if (ingredient.test(candidate)) {
                remaining.remove(index);
                result.add(candidate);
                if (assign(ingredients, remaining, result, budget)) {
                    return true;
                }
                result.removeLast();
                // Putting the candidate back at the same index keeps the loop's later indices
                // valid.
                remaining.add(index, candidate);
            }
        }

        for (var candidate : ingredient.getItems()) {
            if (candidate.isEmpty()) {
                continue;
            }
            result.add(candidate.copyWithCount(1));
            if (assign(ingredients, remaining, result, budget)) {
                return true;
            }
            result.removeLast();
        }
        return false;
    }

    /**
     * Every brew container among the inputs must be the same item with the same components, or
     * EMPTY is returned.
     */
    @Nullable
    private static ItemStack findContainer(
            BotanicalBreweryRecipe recipe,
            ObjectArrayList<ItemStack> selectedInputs,
            List<@Nullable GenericStack> selectedOutputs) {
        var existing = ItemStack.EMPTY;
        for (var stack : selectedInputs) {
            if (!(stack.getItem() instanceof BrewContainer)) {
                continue;
            }
            if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
                return ItemStack.EMPTY;
            }
            existing = stack.copyWithCount(1);
        }

        var requiredResult = selectedOutputs.stream()
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
        // The required result must be an item; other key types cannot be a brewery output.
        if (requiredResult == null || !(requiredResult.what() instanceof AEItemKey)) {
            return ItemStack.EMPTY;
        }
        // A container the player chose is only accepted if its output matches the required result
        // exactly, in both count and key.
        if (!existing.isEmpty()) {
            var output = recipe.getOutput(existing);
            return output.getCount() == requiredResult.amount()
                    && AEItemKey.of(output).equals(requiredResult.what())
                    ? existing
                    : ItemStack.EMPTY;
        }

        // With no container chosen, the first container from Botania's brew-container ingredient
        // whose output matches is used.
        for (var candidate : RecipeUtils.getBrewContainerIngredient().getItems()) {
            var output = recipe.getOutput(candidate);
            if (!output.isEmpty()
                    && output.getCount() == requiredResult.amount()
                    && AEItemKey.of(output).equals(requiredResult.what())) {
                return candidate.copyWithCount(1);
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Nulls, non-item keys and amounts outside 1 to 64 are skipped silently. The running total
     * aborts with null once it passes 64; for example, amounts of 40 and 30 give 70, so the result
     * is null.
     */
    @Nullable
    private static ObjectArrayList<ItemStack> expand(List<@Nullable GenericStack> stacks) {
        var result = new ObjectArrayList<ItemStack>();
        long total = 0;
        for (var generic : stacks) {
            if (!(generic instanceof GenericStack itemStack)
                    || !(itemStack.what() instanceof AEItemKey item)
                    || itemStack.amount() <= 0
                    || itemStack.amount() > 64) {
                continue;
            }
            total += itemStack.amount();
            if (total > 64) {
                return null;
            }
            for (long index = 0; index < itemStack.amount(); index++) {
                result.add(item.toStack());
            }
        }
        return result;
    }
}
