/*
 * Turns an Astral Sorcery altar recipe into fixed slot layouts for a packaged crafting pattern.
 * groups() flattens the recipe's non-empty grid, relay and additional inputs into one ordered
 * list. plan() sums the supplied item amounts and checks them against that list's total count,
 * then searches with assign() for one item key per group. selection() places those picks into a
 * 9-slot grid, a 25-slot relay and an additional list, recording container remainders per slot.
 * plan() then rechecks the recipe grid and compares the recipe outputs plus remainders with the
 * pattern's outputs, while defaults() builds a selection greedily from existing stacks.
 */
package com.cyledex.data_energistics.integration.magic.astral.packaged;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import com.cyledex.data_energistics.common.crafting.packaged.recipe.PackagedOutputMatching;

import hellfirepvp.astralsorcery.common.constellation.BaseConstellation;
import hellfirepvp.astralsorcery.common.ingredient.IngredientBridge;
import hellfirepvp.astralsorcery.common.recipe.altar.AltarCraftingInput;
import hellfirepvp.astralsorcery.common.recipe.altar.AltarRecipe;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidActionResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.templates.VoidFluidHandler;

import org.jspecify.annotations.Nullable;

/** Plans how supplied resources fill the slots of an Astral Sorcery altar pattern. */
final class AstralRecipePlanner {
    private AstralRecipePlanner() {}

    /**
     * Returns null on any mismatch: a non-positive amount, an unaccepted fluid, a key of another
     * type, a wrong item total, no assignment, a grid mismatch or outputs that differ from the
     * pattern. Fluids are only checked for acceptance, never counted. Example: three grid inputs
     * plus an additional input of count 4 give cycleSize 7, so the supplied items must total
     * exactly 7.
     */
    static @Nullable AstralAltarPlan plan(ServerLevel level, AltarRecipe recipe, IPatternDetails pattern, KeyCounter[] supplied) {
        ObjectList<Group> groups = groups(recipe);
        int cycleSize = 0;
        for (Group group : groups) cycleSize = Math.addExact(cycleSize, group.count());
        if (cycleSize <= 0) return null;

        Object2LongLinkedOpenHashMap<AEItemKey> totals = new Object2LongLinkedOpenHashMap<>();
        ObjectSet<AEFluidKey> fluidKeys = acceptedFluidKeys(recipe);
        long total = 0L;
        for (KeyCounter counter : supplied) {
            for (Object2LongMap.Entry<AEKey> entry : counter) {
                if (entry.getLongValue() <= 0L) return null;
                if (entry.getKey() instanceof AEFluidKey fluidKey) {
                    if (!fluidKeys.contains(fluidKey)) return null;
                } else if (entry.getKey() instanceof AEItemKey key) {
                    total = Math.addExact(total, entry.getLongValue());
                    totals.addTo(key, entry.getLongValue());
                } else return null;
            }
        }
        // Exact equality means every supplied item fills some group, so surplus or shortfall
        // rejects the plan.
        if (total != cycleSize) return null;
        ObjectList<ItemStack> assigned = assign(groups, totals);
        if (assigned == null) return null;
        Selection selection = selection(groups, assigned);
        // assign() tests each ingredient on its own, so the recipe's own check over the full grid
        // and relay is still needed.
        if (!recipe.getGrid().matches(selection.grid(), selection.relay())) return null;
        // The focus constellation becomes null when the recipe has none, and the display input
        // built from it feeds the output query below.
        AltarCraftingInput displayInput = AltarCraftingInput.createDisplay((BaseConstellation) recipe.getFocusConstellation().orElse(null), selection.grid(), selection.relay());
        ObjectList<ItemStack> nativeOutputs = new ObjectArrayList<>(recipe.getOutputsForDisplay(displayInput, level.registryAccess(), level.getGameTime()));
        // Remainders are appended so the pattern must list them among its outputs too.
        nativeOutputs.addAll(selection.returns());
        if (nativeOutputs.isEmpty() || nativeOutputs.stream().anyMatch(ItemStack::isEmpty) || !PackagedOutputMatching.matches(pattern, nativeOutputs)) return null;
        return new AstralAltarPlan(selection.grid(), selection.relay(), selection.additional(), selection.returns(), selection.slotReturns(), nativeOutputs);
    }

    /**
     * For each group, takes the first available key, in insertion order, that has enough amount
     * and passes the ingredient, and reserves it. Otherwise it falls back to the ingredient's
     * first listed item without reserving it. Returns null only when that fallback lists no item.
     */
    static @Nullable Selection defaults(AltarRecipe recipe, ObjectList<GenericStack> existing) {
        Object2LongLinkedOpenHashMap<AEItemKey> available = new Object2LongLinkedOpenHashMap<>();
        for (GenericStack stack : existing) {
            if (stack != null && stack.amount() > 0L && stack.what() instanceof AEItemKey key) available.addTo(key, stack.amount());
        }
        ObjectList<Group> groups = groups(recipe);
        ObjectList<ItemStack> assigned = new ObjectArrayList<>();
        for (Group group : groups) {
            AEItemKey selected = null;
            for (Object2LongMap.Entry<AEItemKey> entry : available.object2LongEntrySet()) {
                if (entry.getLongValue() >= group.count() && group.ingredient().test(entry.getKey().toStack())) {
                    selected = entry.getKey();
                    break;
                }
            }
            if (selected == null) {
                selected = group.ingredient().getItems().findFirst().map(AEItemKey::of).orElse(null);
            }
            if (selected == null) {
                return null;
            }
            // The fallback key may be missing or short in available, so it is not decremented then
            // and no count goes negative.
            if (available.getLong(selected) >= group.count()) available.addTo(selected, -group.count());
            assigned.add(selected.toStack(group.count()));
        }
        return selection(groups, assigned);
    }

    static ObjectSet<AEFluidKey> acceptedFluidKeys(AltarRecipe recipe) {
        ObjectOpenHashSet<AEFluidKey> result = new ObjectOpenHashSet<>();
        for (FluidStack fluid : recipe.getRequiredFluid()) {
            AEFluidKey key = AEFluidKey.of(fluid);
            if (key != null) result.add(key);
        }
        return result;
    }

    /**
     * Adds up every non-empty required fluid entry equal to the key. Example: entries of 250 and
     * 500 of the same fluid give 750.
     */
    static long requiredFluidAmount(AltarRecipe recipe, AEFluidKey requiredKey) {
        long result = 0L;
        for (FluidStack fluid : recipe.getRequiredFluid()) {
            if (fluid.isEmpty()) continue;
            AEFluidKey key = AEFluidKey.of(fluid);
            if (requiredKey.equals(key)) result = Math.addExact(result, fluid.getAmount());
        }
        return result;
    }

    /**
     * Section 0 is the grid, 1 the relay and 2 the additional inputs, and index keeps the position
     * in the source list, so skipped empty ingredients leave gaps. Grid and relay groups always
     * have count 1.
     */
    static ObjectList<Group> groups(AltarRecipe recipe) {
        ObjectList<Group> result = new ObjectArrayList<>();
        List<IngredientBridge> grid = recipe.getGrid().getInputs();
        for (int index = 0; index < grid.size(); index++) {
            IngredientBridge ingredient = grid.get(index);
            if (!ingredient.isEmpty()) result.add(new Group(0, index, 1, ingredient));
        }
        List<IngredientBridge> relay = recipe.getGrid().getRelayInputs();
        for (int index = 0; index < relay.size(); index++) {
            IngredientBridge ingredient = relay.get(index);
            if (!ingredient.isEmpty()) result.add(new Group(1, index, 1, ingredient));
        }
        ObjectList<SizedIngredient> additional = new ObjectArrayList<>(recipe.getRequiredAdditionalInputs());
        for (int index = 0; index < additional.size(); index++) {
            SizedIngredient ingredient = additional.get(index);
            if (!ingredient.ingredient().isEmpty() && ingredient.count() > 0) result.add(new Group(2, index, ingredient.count(), IngredientBridge.of(ingredient.ingredient())));
        }
        return result;
    }

    private static @Nullable ObjectList<ItemStack> assign(ObjectList<Group> groups, Object2LongLinkedOpenHashMap<AEItemKey> available) {
        ObjectList<ItemStack> result = new ObjectArrayList<>();
        // The budget array is shared by every recursive call, capping the search at 4096 calls,
        // after which it gives up and plan() returns null.
        int[] budget = {4096};
        return assign(groups, available, result, budget) ? result : null;
    }

    /**
     * Depth-first search: fills the group at position assigned.size(), tries each key in insertion
     * order, reserves its count, recurses and undoes the reservation on failure. Example: group 0
     * takes A or B, group 1 takes A only, with A:1 and B:1 available; A for group 0 leaves group 1
     * nothing, so it backtracks, takes B, then A.
     */
    private static boolean assign(ObjectList<Group> groups, Object2LongLinkedOpenHashMap<AEItemKey> available, ObjectList<ItemStack> assigned, int[] budget) {
        if (assigned.size() == groups.size()) return true;
        if (--budget[0] < 0) return false;
        Group group = groups.get(assigned.size());
        for (Object2LongMap.Entry<AEItemKey> entry : available.object2LongEntrySet()) {
            if (entry.getLongValue() < group.count() || !group.ingredient().test(entry.getKey().toStack())) continue;
            entry.setValue(entry.getLongValue() - group.count());
            assigned.add(entry.getKey().toStack(group.count()));
            if (assign(groups, available, assigned, budget)) return true;
            assigned.removeLast();
            entry.setValue(entry.getLongValue() + group.count());
        }
        return false;
    }

    private static Selection selection(ObjectList<Group> groups, ObjectList<ItemStack> assigned) {
        ObjectList<ItemStack> grid = new ObjectArrayList<>();
        ObjectList<ItemStack> relay = new ObjectArrayList<>();
        // slotReturns has 34 entries, one per grid slot (0 to 8) and relay slot (9 to 33).
        for (int index = 0; index < 9; index++) grid.add(ItemStack.EMPTY);
        for (int index = 0; index < 25; index++) relay.add(ItemStack.EMPTY);
        ObjectList<ItemStack> additional = new ObjectArrayList<>();
        ObjectList<ItemStack> returns = new ObjectArrayList<>();
        ObjectList<ItemStack> slotReturns = new ObjectArrayList<>();
        for (int index = 0; index < 34; index++) slotReturns.add(ItemStack.EMPTY);
        for (int index = 0; index < groups.size(); index++) {
            Group group = groups.get(index);
            // The copy keeps later edits to the placed stack from touching the assigned list.
            ItemStack stack = assigned.get(index).copy();
            if (group.section() == 0) {
                grid.set(group.index(), stack);
                addReturn(returns, slotReturns, group.index(), group.ingredient(), stack);
            } else if (group.section() == 1) {
                relay.set(group.index(), stack);
                addReturn(returns, slotReturns, 9 + group.index(), group.ingredient(), stack);
            } else {
                // Additional inputs get no remainder entry.
                additional.add(stack);
            }
        }
        return new Selection(grid, relay, additional, returns, slotReturns);
    }

    private static void addReturn(ObjectList<ItemStack> returns, ObjectList<ItemStack> slotReturns, int slot, IngredientBridge ingredient, ItemStack stack) {
        ItemStack remainder = remainder(ingredient, stack);
        if (!remainder.isEmpty()) {
            returns.add(remainder);
            slotReturns.set(slot, remainder);
        }
    }

    /**
     * Item ingredients give the stack's crafting remainder. Fluid ingredients drain the
     * ingredient's amount from a copy of the stack into a void handler and give the emptied
     * container, or an empty stack if draining fails.
     */
    private static ItemStack remainder(IngredientBridge ingredient, ItemStack stack) {
        if (ingredient.getIngredientType() == IngredientBridge.Type.ITEM) return stack.getCraftingRemainingItem();
        FluidActionResult result = FluidUtil.tryEmptyContainer(stack.copy(), VoidFluidHandler.INSTANCE, ingredient.getFluidIngredient().amount(), null, true);
        return result.isSuccess() ? result.getResult() : ItemStack.EMPTY;
    }

    /**
     * slotReturns uses the same 0 to 8 grid and 9 to 33 relay numbering as addReturn.
     */
    record Selection(ObjectList<ItemStack> grid, ObjectList<ItemStack> relay, ObjectList<ItemStack> additional, ObjectList<ItemStack> returns, ObjectList<ItemStack> slotReturns) {}
    record Group(int section, int index, int count, IngredientBridge ingredient) {}
    /**
     * outputs holds the recipe's display outputs followed by the slot remainders.
     */
    record AstralAltarPlan(ObjectList<ItemStack> grid, ObjectList<ItemStack> relay, ObjectList<ItemStack> additional, ObjectList<ItemStack> returns, ObjectList<ItemStack> slotReturns, ObjectList<ItemStack> outputs) {}
}
