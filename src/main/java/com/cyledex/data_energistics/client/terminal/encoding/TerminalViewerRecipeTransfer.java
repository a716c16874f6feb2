/*
 * Turns a recipe's input and output stacks into NBT request data for the terminal. choose picks
 * one stack from a list of alternatives, hostTargets maps inputs onto real slots of the open menu,
 * and prepare lays inputs and outputs out for a pattern workspace. Both builders return null
 * rather than partial data when the layout does not fit. For shaped recipes both map each 3x3 grid
 * cell onto the recipe's own width and height, and processing patterns first merge equal
 * ingredients through mergeProcessingStacks.
 */
package com.cyledex.data_energistics.client.terminal.encoding;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.menu.slot.FakeSlot;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalPatternContext;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalViewerRecipeTransfer {
    private TerminalViewerRecipeTransfer() {
    }

    /**
     * Keeps the alternative with the highest ingredientRank; non-item keys rank 0, and a tie keeps
     * the earlier one because only a strictly greater rank replaces it. The result takes amount
     * when it is positive, otherwise the alternative's own amount. Starting best at -1 lets a
     * rank-0 alternative win, so null comes back only for an empty list or when every rank is
     * below 0.
     */
    public static @Nullable GenericStack choose(AbstractContainerMenu menu, ObjectList<GenericStack> alternatives, long amount) {
        GenericStack selected = null;
        long best = -1;
        for (GenericStack alternative : alternatives) {
            long rank = alternative.what() instanceof AEItemKey key ? TerminalOverlayClient.ingredientRank(menu, key) : 0;
            if (rank > best) {
                selected = new GenericStack(alternative.what(), amount > 0 ? amount : alternative.amount());
                best = rank;
            }
        }
        return selected;
    }

    /**
     * Builds a targets list of slot index and stack pairs, one per non-null slot, for placing
     * inputs straight into the menu. Returns null when there are no slots, more inputs than slots,
     * or no targets at all.
     */
    public static @Nullable CompoundTag hostTargets(
            AbstractContainerMenu menu,
            @Nullable Recipe<?> recipe,
            ObjectList<@Nullable Slot> slots,
            ObjectList<@Nullable GenericStack> inputs) {
        if (slots.isEmpty() || inputs.size() > slots.size()) {
            return null;
        }
        var player = Minecraft.getInstance().player;
        var targets = new ListTag();
        for (int index = 0; index < slots.size(); index++) {
            int source = index;
            // Map a 3x3 grid position onto the shaped recipe's own layout.
            if (slots.size() == 9 && inputs.size() != 9 && recipe instanceof ShapedRecipe shaped) {
                // For a 2x2 shaped recipe, cell 4 (x 1, y 1) reads input 1*2+1 = 3, while cell 2
                // (x 2) falls outside the width and gets -1, meaning no input.
                int x = index % 3;
                int y = index / 3;
                source = x < shaped.getWidth() && y < shaped.getHeight() ? y * shaped.getWidth() + x : -1;
            }
            var input = source >= 0 && source < inputs.size() ? inputs.get(source) : null;
            Slot slot = slots.get(index);
            // A missing slot is allowed only when nothing must go there; an input with nowhere to
            // land aborts the whole transfer.
            if (slot == null) {
                if (input != null) {
                    return null;
                }
                continue;
            }
            // Every listed slot must be the menu's own slot at its index and not the player
            // inventory, a fake slot, a result slot or an inactive slot; this holds even for slots
            // with no input, and one failure rejects the transfer.
            if (slot.index < 0 || slot.index >= menu.slots.size() || menu.getSlot(slot.index) != slot
                    || slot.container == player.getInventory() || slot instanceof FakeSlot
                    || slot instanceof ResultSlot || !slot.isActive()) {
                return null;
            }
            // Only item keys can be placed, checked with a single-item stack against the slot's
            // mayPlace.
            if (input != null && (!(input.what() instanceof AEItemKey key) || !slot.mayPlace(key.toStack(1)))) {
                return null;
            }
            var target = new CompoundTag();
            target.putInt("slot", slot.index);
            target.put("stack", GenericStack.writeTag(player.registryAccess(), input));
            targets.add(target);
        }
        if (targets.isEmpty()) {
            return null;
        }
        var data = new CompoundTag();
        data.put("targets", targets);
        return data;
    }

    public static @Nullable CompoundTag prepare(
            AbstractContainerMenu menu,
            @Nullable Recipe<?> recipe,
            ObjectList<@Nullable GenericStack> inputs,
            ObjectList<@Nullable GenericStack> outputs,
            ResourceLocation type,
            @Nullable ResourceLocation recipeId) {
        if (TerminalOverlayClient.encodingWorkspace(menu) == null) {
            return null;
        }
        // Crafting, smithing and stonecutting recipes get their matching workspace; anything else,
        // including a null recipe, is encoded as processing.
        var workspace = recipe != null && recipe.getType() == RecipeType.CRAFTING
                ? TerminalWorkspace.CRAFTING
                : recipe != null && recipe.getType() == RecipeType.SMITHING
                        ? TerminalWorkspace.SMITHING
                        : recipe != null && recipe.getType() == RecipeType.STONECUTTING
                                ? TerminalWorkspace.STONECUTTING
                                : TerminalWorkspace.PROCESSING;
        // Only processing merges repeated ingredients; the other workspaces keep the list as
        // given, nulls and positions included.
        var patternInputs = workspace == TerminalWorkspace.PROCESSING ? mergeProcessingStacks(inputs) : inputs;
        var patternOutputs = workspace == TerminalWorkspace.PROCESSING ? mergeProcessingStacks(outputs) : outputs;
        // Too many stacks for the workspace's pattern slots rejects the recipe rather than
        // truncating it.
        if (patternInputs.size() > workspace.patternInputSlots() || patternOutputs.size() > workspace.patternOutputSlots()) {
            return null;
        }
        var registries = Minecraft.getInstance().level.registryAccess();
        var inputData = new ListTag();
        // Both lists are padded to the workspace's full slot count, with null entries written
        // where no stack belongs.
        for (int index = 0; index < workspace.patternInputSlots(); index++) {
            int source = index;
            // Map a 3x3 grid position onto the shaped recipe's own layout.
            if (workspace == TerminalWorkspace.CRAFTING
                    && recipe instanceof ShapedRecipe shaped
                    && patternInputs.size() != 9) {
                // A shaped crafting list of exactly 9 inputs skips this mapping and is read by
                // index unchanged.
                int x = index % 3;
                int y = index / 3;
                source = x < shaped.getWidth() && y < shaped.getHeight() ? y * shaped.getWidth() + x : -1;
            }
            var input = source >= 0 && source < patternInputs.size() ? patternInputs.get(source) : null;
            inputData.add(GenericStack.writeTag(registries, input));
        }
        var outputData = new ListTag();
        for (int index = 0; index < workspace.patternOutputSlots(); index++) {
            var output = index < patternOutputs.size() ? patternOutputs.get(index) : null;
            outputData.add(GenericStack.writeTag(registries, output));
        }
        var data = new CompoundTag();
        data.putString("workspace", workspace.id());
        data.put("inputs", inputData);
        data.put("outputs", outputData);
        data.put("context", new TerminalPatternContext(type, recipeId).save());
        return data;
    }

    /**
     * Drops null entries and adds each stack's amount into the first earlier entry with the same
     * key, keeping first-seen order.
     */
    private static ObjectList<GenericStack> mergeProcessingStacks(ObjectList<@Nullable GenericStack> stacks) {
        ObjectList<GenericStack> merged = new ObjectArrayList<>();
        for (var stack : stacks) {
            if (stack == null) {
                continue;
            }
            for (int index = 0; index < merged.size(); index++) {
                var previous = merged.get(index);
                if (previous.what().equals(stack.what())) {
                    // Example: a previous amount of Long.MAX_VALUE - 10 plus a stack of 30 adds
                    // 10, filling it, and the 20 left over is appended at the end after the break.
                    long amount = Math.min(stack.amount(), Long.MAX_VALUE - previous.amount());
                    merged.set(index, new GenericStack(previous.what(), previous.amount() + amount));
                    // Whatever overflowed the merged amount is kept as a separate stack.
                    stack = amount < stack.amount()
                            ? new GenericStack(stack.what(), stack.amount() - amount)
                            : null;
                    break;
                }
            }
            if (stack != null) {
                merged.add(stack);
            }
        }
        return merged;
    }
}
