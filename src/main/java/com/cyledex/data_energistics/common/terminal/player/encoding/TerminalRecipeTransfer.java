/*
 * Moves items and ghost ingredients between a player's terminal encoding workspace, their
 * inventory and an ME network, and returns "" on success or a short failure key. apply loads a
 * transferred pattern into the workspace, first returning any crafting-grid items to the network
 * or the player. clear either sends the grid to the network through apply with an empty pattern,
 * or plans an extraction of the marked item inputs into the player's inventory, applies an empty
 * pattern, and then extracts. Each move is checked first against a copy of the inventory, and the
 * real move throws if that reserved room is gone.
 */
package com.cyledex.data_energistics.common.terminal.player.encoding;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.StorageHelper;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalGhostInventory;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspaceState;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Comparator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalRecipeTransfer {
    private TerminalRecipeTransfer() {
    }

    /**
     * When toNetwork is true, the data carries only the workspace id, so apply loads empty ghost
     * inventories and wipes the pattern; no marked inputs are extracted on this path.
     */
    public static String clear(ServerPlayer player, TerminalPlayerState state, @Nullable TerminalConnection connection, boolean toNetwork) {
        if (!state.workspace().supportsEncoding()) {
            throw new IllegalArgumentException("The active page is not a recipe encoder");
        }
        var page = state.workspace();
        var work = state.work(page);
        if (toNetwork) {
            var data = new CompoundTag();
            data.putString("workspace", page.id());
            return apply(player, state, data, connection, true);
        }

        // Planning must run before apply, because apply overwrites work.patternInputs, which the
        // plan reads.
        ObjectList<Extraction> extractions = new ObjectArrayList<>();
        var failure = planMarkedInputs(player, page, work, connection, extractions);
        if (!failure.isEmpty()) {
            return failure;
        }
        var data = new CompoundTag();
        data.putString("workspace", page.id());
        failure = apply(player, state, data, connection, false);
        if (!failure.isEmpty()) {
            return failure;
        }
        // The extractions list is non-empty only when the plan found a connection, so a null here
        // means the connection changed in between.
        if (!extractions.isEmpty()) {
            if (connection == null) {
                throw new IllegalStateException("Planned ME extraction lost its connection");
            }
            extractMarkedInputs(player, connection, extractions);
        }
        return "";
    }

    private static String planMarkedInputs(ServerPlayer player, TerminalWorkspace page, TerminalWorkspaceState work, @Nullable TerminalConnection connection, ObjectList<Extraction> extractions) {
        // A linked map sums duplicate item keys and keeps first-seen order; non-item keys are
        // skipped.
        Object2LongMap<AEItemKey> requested = new Object2LongLinkedOpenHashMap<>();
        for (var index = 0; index < work.patternInputs.size(); index++) {
            var stack = work.patternInputs.get(index);
            if (stack != null && stack.what() instanceof AEItemKey key) {
                var previous = requested.getLong(key);
                // Subtraction from MAX_VALUE tests the sum without overflowing it.
                if (Long.MAX_VALUE - previous < stack.amount()) {
                    return "amount_overflow";
                }
                requested.put(key, previous + stack.amount());
            }
        }
        // With nothing to request, no connection is needed, so an offline terminal still clears.
        if (requested.isEmpty()) {
            return "";
        }
        if (connection == null) {
            return "offline";
        }
        // Simulate the player's inventory, including the items returned from the crafting grid
        var capacity = new SimpleContainer(player.getInventory().items.size());
        for (var index = 0; index < capacity.getContainerSize(); index++) {
            capacity.setItem(index, player.getInventory().items.get(index).copy());
        }
        // apply will put the crafting-grid items back into the inventory first, so they take their
        // room in the simulation before any extraction is counted.
        if (page != TerminalWorkspace.PROCESSING) {
            for (var index = 0; index < work.inputs.getContainerSize(); index++) {
                var input = work.inputs.getItem(index);
                if (!input.isEmpty() && !capacity.addItem(input.copy()).isEmpty()) {
                    return "inventory_full";
                }
            }
        }
        for (var entry : requested.object2LongEntrySet()) {
            // The network may hold less than requested, so the simulated amount, not the request,
            // is what gets reserved.
            var available = connection.storage().extract(entry.getKey(), entry.getLongValue(), Actionable.SIMULATE, connection.source());
            TerminalNetworkStorage.checkAmount(available, entry.getLongValue());
            if (available == 0) {
                continue;
            }
            // The capacity container keeps each insert, so later keys see only the room left by
            // earlier ones.
            if (!simulateInsert(capacity, entry.getKey(), available)) {
                return "inventory_full";
            }
            extractions.add(new Extraction(entry.getKey(), available));
        }
        return "";
    }

    private static boolean simulateInsert(SimpleContainer inventory, AEItemKey key, long amount) {
        // Inserts in max-stack-size chunks; for example, 100 of an item that stacks to 64 is added
        // as 64 and then 36. A non-empty remainder from addItem means the chunk did not fit.
        for (var remaining = amount; remaining > 0; remaining -= Math.min(remaining, key.getMaxStackSize())) {
            var count = (int) Math.min(remaining, key.getMaxStackSize());
            if (!inventory.addItem(key.toStack(count)).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static void extractMarkedInputs(ServerPlayer player, TerminalConnection connection, ObjectList<Extraction> extractions) {
        for (var extraction : extractions) {
            // Real extraction uses grid energy and can return a different amount than planned, so
            // the result is checked again.
            var amount = StorageHelper.poweredExtraction(connection.grid().getEnergyService(), connection.storage(), extraction.key(), extraction.amount(), connection.source());
            TerminalNetworkStorage.checkAmount(amount, extraction.amount());
            for (var remaining = amount; remaining > 0; remaining -= Math.min(remaining, extraction.key().getMaxStackSize())) {
                var count = (int) Math.min(remaining, extraction.key().getMaxStackSize());
                var stack = extraction.key().toStack(count);
                // Inventory.add shrinks the stack by what it stores, so any leftover means the
                // reserved room was taken.
                player.getInventory().add(stack);
                if (!stack.isEmpty()) {
                    throw new IllegalStateException("Reserved terminal extraction capacity was lost");
                }
            }
        }
    }

    private record Extraction(AEItemKey key, long amount) {
    }

    public static String apply(ServerPlayer player, TerminalPlayerState state, CompoundTag data, @Nullable TerminalConnection connection, boolean toNetwork) {
        // Missing "inputs", "outputs" or "context" entries read as empty, which yields an empty
        // pattern.
        var page = TerminalWorkspace.byId(data.getString("workspace"));
        if (!page.supportsEncoding()) {
            throw new IllegalArgumentException("Recipe transfer requires an encoder");
        }
        var work = state.work(page);
        // Scratch inventories with a no-op callback, so the workspace stays untouched until the
        // final copy.
        var inputs = new TerminalGhostInventory(page.patternInputSlots(), () -> {});
        var outputs = new TerminalGhostInventory(page.patternOutputSlots(), () -> {});
        inputs.load(data.getList("inputs", Tag.TAG_COMPOUND), player.registryAccess());
        outputs.load(data.getList("outputs", Tag.TAG_COMPOUND), player.registryAccess());
        var context = TerminalPatternContext.load(data.getCompound("context"));
        var selectedRecipe = 0;
        if (page != TerminalWorkspace.PROCESSING) {
            // Vanilla encoders need one item per slot, so each ingredient becomes its key with
            // amount 1.
            for (var index = 0; index < inputs.size(); index++) {
                var stack = inputs.get(index);
                if (stack != null) {
                    if (!(stack.what() instanceof AEItemKey)) {
                        throw new IllegalArgumentException("Vanilla encoders require item ingredients");
                    }
                    inputs.set(index, new GenericStack(stack.what(), 1));
                }
            }
        }
        // Without a recipe id, selectedRecipe stays 0.
        if (page == TerminalWorkspace.STONECUTTING && context.recipeId() != null) {
            var input = inputs.get(0);
            if (input == null) {
                throw new IllegalArgumentException("Stonecutting transfer has no input");
            }
            ObjectArrayList<RecipeHolder<StonecutterRecipe>> recipes = new ObjectArrayList<>(player.serverLevel().getRecipeManager()
                    .getRecipesFor(RecipeType.STONECUTTING, new SingleRecipeInput(((AEItemKey) input.what()).toStack(1)), player.level()));
            // Sorting by id string gives a stable order, so the stored index names the same recipe
            // each time.
            recipes.sort(Comparator.comparing(recipe -> recipe.id().toString()));
            selectedRecipe = -1;
            for (var index = 0; index < recipes.size(); index++) {
                if (recipes.get(index).id().equals(context.recipeId())) {
                    selectedRecipe = index;
                }
            }
            if (selectedRecipe < 0) {
                throw new IllegalArgumentException("Transferred stonecutting recipe does not match its input");
            }
        }

        // The second check below reads work.inputs again, so the return-to-player step runs only
        // for items still in the grid at that point.
        if (page != TerminalWorkspace.PROCESSING && toNetwork && !work.inputs.isEmpty()) {
            if (connection == null) {
                return "offline";
            }
            if (!TerminalNetworkStorage.insertInventory(connection, work.inputs)) {
                return "network_full";
            }
        }
        if (page != TerminalWorkspace.PROCESSING && !work.inputs.isEmpty()) {
            // All grid items are tried on an inventory copy first, so nothing moves unless all of
            // them fit.
            var capacity = new SimpleContainer(player.getInventory().items.size());
            for (var index = 0; index < capacity.getContainerSize(); index++) {
                capacity.setItem(index, player.getInventory().items.get(index).copy());
            }
            for (var index = 0; index < work.inputs.getContainerSize(); index++) {
                if (!capacity.addItem(work.inputs.getItem(index).copy()).isEmpty()) {
                    return "inventory_full";
                }
            }
            for (var index = 0; index < work.inputs.getContainerSize(); index++) {
                var returned = work.inputs.removeItemNoUpdate(index);
                player.getInventory().add(returned);
                if (!returned.isEmpty()) {
                    throw new IllegalStateException("Recipe transfer lost reserved return capacity");
                }
            }
        }
        // Commit: the pattern and context are replaced, match modes reset, and the active page
        // switches to the one named in the data.
        work.patternInputs.copyFrom(inputs);
        work.patternOutputs.copyFrom(outputs);
        work.matching.clear();
        work.context(context);
        work.recipeIndex(selectedRecipe);
        state.workspace(page);
        return "";
    }
}
