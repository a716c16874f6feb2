/*
 * Fills in processing patterns for Astral Sorcery altar recipes so they list every ingredient the
 * recipe needs and every item it gives back. complete rewrites an encoded pattern stack's inputs
 * and outputs, while completeInputs works on a bare input list. Both resolve the recipe, validate
 * fluid inputs, ask AstralRecipePlanner for a default Selection and merge its stacks into the
 * existing slots. A failed step returns null instead of a partial result.
 */
package com.cyledex.data_energistics.integration.magic.astral.packaged;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.EncodedProcessingPattern;

import hellfirepvp.astralsorcery.common.recipe.altar.AltarRecipe;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.Nullable;

final class AstralPatternEncoding {
    private AstralPatternEncoding() {
    }

    /**
     * Returns a copy of encodedPattern with completed inputs (at most 81 slots) and outputs (at
     * most 27). It returns null if the recipe is not an altar recipe, the stack has no processing
     * pattern, or either merge fails. encodedPattern itself is only read.
     */
    static @Nullable ItemStack complete(
            final ServerLevel level,
            final ResourceLocation recipeId,
            final ItemStack encodedPattern
    ) {
        final Optional<RecipeHolder<?>> holder = level.getRecipeManager().byKey(recipeId);
        if (holder.isEmpty() || !(holder.get().value() instanceof AltarRecipe recipe)) return null;
        final var processing = encodedPattern.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (processing == null) return null;

        // Copied into a mutable list. appendMissing keeps each slot's position, including null
        // gaps, and only rewrites or appends.
        final ObjectList<GenericStack> originalInputs = new ObjectArrayList<>(processing.sparseInputs());
        if (!validFluidInputs(recipe, originalInputs)) return null;
        // The planner receives the existing inputs as well as the recipe; a null selection aborts
        // completion.
        final AstralRecipePlanner.Selection selection = AstralRecipePlanner.defaults(recipe, originalInputs);
        if (selection == null) return null;

        final ObjectList<GenericStack> completedInputs = appendMissing(
                originalInputs,
                allInputs(selection),
                81,
                true
        );
        // Items the recipe hands back go after the last used output slot.
        final ObjectList<GenericStack> completedOutputs = appendReturns(
                new ObjectArrayList<>(processing.sparseOutputs()),
                selection.returns(),
                27
        );
        // Both merges run before this check, and nothing is written to a stack until both have
        // succeeded.
        if (completedInputs == null || completedOutputs == null) return null;

        final ItemStack result = encodedPattern.copy();
        result.set(
                AEComponents.ENCODED_PROCESSING_PATTERN,
                new EncodedProcessingPattern(completedInputs, completedOutputs)
        );
        return result;
    }

    /**
     * Same completion as complete, but for a plain list, and with null gaps removed. Example: if A
     * and B are ingredients and C is still missing, [A, null, B] becomes [A, null, B, C] and then
     * [A, B, C].
     */
    static @Nullable ObjectList<GenericStack> completeInputs(
            final ServerLevel level,
            final ResourceLocation recipeId,
            final ObjectList<GenericStack> inputs
    ) {
        final Optional<RecipeHolder<?>> holder = level.getRecipeManager().byKey(recipeId);
        if (holder.isEmpty() || !(holder.get().value() instanceof AltarRecipe recipe)) return null;
        if (!validFluidInputs(recipe, inputs)) return null;
        final AstralRecipePlanner.Selection selection = AstralRecipePlanner.defaults(recipe, inputs);
        if (selection == null) return null;

        final ObjectList<GenericStack> completed = appendMissing(
                inputs,
                allInputs(selection),
                81,
                true
        );
        if (completed == null) return null;

        final ObjectArrayList<GenericStack> compact = new ObjectArrayList<>();
        for (final GenericStack input : completed) {
            if (input != null) compact.add(input);
        }
        return compact;
    }

    /**
     * Every fluid input must have a positive amount and be one of the recipe's accepted fluid
     * keys. Items and null slots are skipped here and checked in appendMissing. An input list with
     * no fluids passes.
     */
    private static boolean validFluidInputs(
            final AltarRecipe recipe,
            final ObjectList<GenericStack> inputs
    ) {
        final ObjectSet<AEFluidKey> required = AstralRecipePlanner.acceptedFluidKeys(recipe);
        for (final GenericStack input : inputs) {
            if (input == null || !(input.what() instanceof AEFluidKey fluid)) continue;
            if (input.amount() <= 0L || !required.contains(fluid)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Grid and relay stacks are filtered for emptiness, but additional stacks are added as they
     * are. An empty one therefore makes appendMissing return null.
     */
    private static ObjectList<ItemStack> allInputs(final AstralRecipePlanner.Selection selection) {
        final ObjectArrayList<ItemStack> result = new ObjectArrayList<>();
        for (final ItemStack stack : selection.grid()) if (!stack.isEmpty()) result.add(stack);
        for (final ItemStack stack : selection.relay()) if (!stack.isEmpty()) result.add(stack);
        result.addAll(selection.additional());
        return result;
    }

    private static @Nullable ObjectList<GenericStack> appendReturns(
            final ObjectList<GenericStack> original,
            final ObjectList<ItemStack> returns,
            final int outputSlotLimit
    ) {
        // The linked map merges returns of the same item key and keeps first-seen order. Example:
        // two single-count returns of one item become one entry of 2.
        final Object2LongLinkedOpenHashMap<AEItemKey> returnedAmounts = new Object2LongLinkedOpenHashMap<>();
        for (final ItemStack returned : returns) {
            if (returned.isEmpty()) return null;
            returnedAmounts.addTo(AEItemKey.of(returned), returned.getCount());
        }

        final ObjectArrayList<GenericStack> result = new ObjectArrayList<>(original);
        // tail is the index after the last non-null output. Trailing nulls are reused before the
        // list grows, and inner gaps stay as they are.
        int tail = result.size();
        while (tail > 0 && result.get(tail - 1) == null) tail--;
        for (final Object2LongMap.Entry<AEItemKey> returned : returnedAmounts.object2LongEntrySet()) {
            // Each distinct returned item takes one slot, and reaching outputSlotLimit fails the
            // whole completion.
            if (tail >= outputSlotLimit) return null;
            final GenericStack entry = new GenericStack(returned.getKey(), returned.getLongValue());
            if (tail < result.size()) result.set(tail, entry);
            else result.add(entry);
            tail++;
        }
        return result;
    }

    private static @Nullable ObjectList<GenericStack> appendMissing(
            final ObjectList<GenericStack> original,
            final ObjectList<ItemStack> required,
            final int inputSlotLimit,
            final boolean allowItemsInHeldFluidSlots
    ) {
        // missing holds, per item key, how much the recipe still needs after the items already in
        // the pattern are counted.
        final Object2LongLinkedOpenHashMap<AEItemKey> missing = new Object2LongLinkedOpenHashMap<>();
        for (final ItemStack stack : required) {
            if (stack.isEmpty()) return null;
            missing.addTo(AEItemKey.of(stack), stack.getCount());
        }

        final ObjectArrayList<GenericStack> result = new ObjectArrayList<>(original);
        // Keep fluid inputs as they are and cap item amounts at what the recipe still needs.
        for (int index = 0; index < original.size(); index++) {
            final GenericStack stack = original.get(index);
            if (stack == null) continue;
            // With the flag set, fluid inputs are left untouched; without it, a fluid fails the
            // AEItemKey test below and aborts.
            if (allowItemsInHeldFluidSlots && stack.what() instanceof AEFluidKey) continue;
            if (stack.amount() <= 0L || !(stack.what() instanceof AEItemKey item)) return null;
            final long remaining = missing.getLong(item);
            // An item that is not in the recipe is rejected here, whatever getLong returned for
            // it.
            if (!missing.containsKey(item)) return null;
            // A slot whose ingredient is already fully covered fails completion in strict mode.
            if (remaining <= 0L) {
                if (!allowItemsInHeldFluidSlots) return null;
                // Drop an excess copy of a recipe ingredient; unrelated items were already rejected above.
                result.set(index, null);
                continue;
            }
            // Example: the recipe needs 4 of an item and the slot holds 6. Lenient mode rewrites
            // the slot to 4 and missing drops to 0, while strict mode returns null.
            if (stack.amount() > remaining && !allowItemsInHeldFluidSlots) return null;
            final long consumed = stack.amount() > remaining
                    ? remaining
                    : stack.amount();
            if (consumed != stack.amount()) {
                result.set(index, new GenericStack(item, remaining));
            }
            missing.addTo(item, -consumed);
        }

        // Slots cleared above that sit at the end are skipped by tail, so new stacks can refill
        // them.
        int tail = result.size();
        while (tail > 0 && result.get(tail - 1) == null) tail--;

        for (final Object2LongMap.Entry<AEItemKey> entry : missing.object2LongEntrySet()) {
            // Fully covered ingredients add nothing. Each still-missing key takes one new slot;
            // for example, needing 3 more of an item with tail at 5 writes that item with amount 3
            // at index 5.
            if (entry.getLongValue() == 0L) continue;
            // A negative remainder, or no slot left under inputSlotLimit, fails the whole
            // completion.
            if (entry.getLongValue() < 0L || tail >= inputSlotLimit) return null;
            final GenericStack stack = new GenericStack(entry.getKey(), entry.getLongValue());
            if (tail < result.size()) result.set(tail, stack);
            else result.add(stack);
            tail++;
        }
        return result;
    }
}
