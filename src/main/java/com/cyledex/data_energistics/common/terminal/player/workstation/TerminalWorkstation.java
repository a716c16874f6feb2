/*
 * Computes and hands out the results of a player's terminal workspace in crafting, smithing,
 * stonecutting and anvil modes; processing mode always previews nothing. preview builds a result
 * from the workspace inputs and can fill empty slots with remembered pattern inputs ("ghosts").
 * take repeats that preview, charges anvil work to the connection's grid or refills other inputs
 * from the network, consumes inputs, then delivers the product to the carried stack or the
 * inventory and fires the vanilla and NeoForge crafting hooks. snapshot writes the preview, recipe
 * count and anvil cost into a tag, all read from the shared TerminalPlayerState.
 */
package com.cyledex.data_energistics.common.terminal.player.workstation;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.common.anvil.DigitalAnvilUpgrade;
import com.cyledex.data_energistics.common.anvil.enchantment.DigitalAnvilCalculation;
import com.cyledex.data_energistics.common.anvil.enchantment.DigitalAnvilOperation;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;
import com.cyledex.data_energistics.common.terminal.player.transfer.TerminalIngredientSupply;
import com.cyledex.data_energistics.common.terminal.player.workstation.crafting.TerminalCraftingRecipes;
import com.cyledex.data_energistics.data.research.PlayerTerminalResearch;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Comparator;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/** Inventory workstation operations over a player-owned workspace. */
public final class TerminalWorkstation {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TerminalWorkstation() {
    }

    /**
     * Includes ghost inputs, so a result still shows while slots are empty but a pattern input is
     * remembered.
     */
    public static ItemStack preview(ServerPlayer player, TerminalPlayerState state) {
        return preview(player, state, true);
    }

    /**
     * take passes false after supplying, so only items really in the slots can produce a result.
     */
    private static ItemStack preview(ServerPlayer player, TerminalPlayerState state, boolean includeGhosts) {
        var result = switch (state.workspace()) {
            case CRAFTING -> TerminalCraftingRecipes.resolve(player, state.work(), includeGhosts).output(player, state.work());
            case PROCESSING -> ItemStack.EMPTY;
            case SMITHING -> {
                var input = smithingInput(state.work(), includeGhosts);
                var recipe = player.serverLevel().getRecipeManager().getRecipeFor(
                        RecipeType.SMITHING,
                        input,
                        player.level()
                );
                yield recipe.map(holder -> holder.value().assemble(input, player.registryAccess())).orElse(ItemStack.EMPTY);
            }
            case STONECUTTING -> {
                var recipes = stonecuttingRecipes(player, state.work(), includeGhosts);
                // The selected index is clamped to the last recipe: index 5 with 3 matching
                // recipes picks index 2.
                yield recipes.isEmpty() ? ItemStack.EMPTY
                        : recipes.get(Math.min(state.work().recipeIndex(), recipes.size() - 1)).value()
                        .assemble(new SingleRecipeInput(input(state.work(), 0, includeGhosts)), player.registryAccess());
            }
            // Copied so that delivering or growing the returned stack cannot alter the operation's
            // own output stack.
            case ANVIL -> anvil(player, state.work()).output().copy();
        };
        // Results whose item is disabled by the level's feature flags are shown as empty.
        return result.isItemEnabled(player.level().enabledFeatures()) ? result : ItemStack.EMPTY;
    }

    /**
     * Crafts one result, or up to 64 repetitions when fullStack is set, and reports a message key
     * such as crafted, inventory_full, offline, refund_pending, insufficient, invalid_recipe or
     * the supply's own message.
     */
    public static TerminalIngredientSupply.Result take(
            ServerPlayer player, TerminalPlayerState state, @Nullable TerminalConnection connection, boolean fullStack) {
        int crafted = 0;
        for (int repetition = 0; repetition < (fullStack ? 64 : 1); repetition++) {
            var preview = preview(player, state);
            if (preview.isEmpty()) {
                break;
            }
            // Checked before any payment or supply so nothing is consumed when the product has
            // nowhere to go; after earlier repetitions succeeded this still reports crafted.
            if (!fits(player, preview, fullStack)) {
                return result(crafted == 0 ? "inventory_full" : "crafted");
            }
            if (state.workspace() == TerminalWorkspace.ANVIL) {
                if (connection == null) {
                    return result("offline");
                }
                // A new anvil payment is refused while an earlier one is waiting to be refunded.
                if (state.anvilPayment().pending()) {
                    return result("refund_pending");
                }
                var operation = anvil(player, state.work());
                // The frequency is recorded before paying, which uses state::changed as its change
                // callback.
                state.paymentFrequency(connection.frequency());
                if (!state.anvilPayment().pay(connection.grid(), connection.source(), operation.cost(), state::changed)) {
                    return result("insufficient");
                }
                // Unless the operation keeps the left item, one is taken; once the left slot
                // empties, the rename text and boost are reset so they do not carry over to the
                // next item.
                if (!operation.preserveLeft()) {
                    state.work().inputs.removeItem(0, 1);
                    if (state.work().inputs.getItem(0).isEmpty()) {
                        state.work().name("");
                        state.work().boost(0);
                    }
                }
                state.work().inputs.removeItem(1, operation.rightConsumed());
                deliver(player, preview, fullStack);
                player.serverLevel().levelEvent(1030, player.blockPosition(), 0);
            } else {
                // Records what sits in each slot before supplying, so the network can refill the
                // same items and ghosts remain after the slots are used up.
                rememberInputs(state);
                var supply = TerminalIngredientSupply.supplyFromNetwork(
                        player,
                        state,
                        connection,
                        materialTargets(state)
                );
                // A non-empty message means supply failed, and its result is returned unchanged.
                if (!supply.message().isEmpty()) {
                    return supply;
                }
                // Recomputed without ghosts because the supply step changed the real inputs.
                preview = preview(player, state, false);
                if (preview.isEmpty()) {
                    return result("invalid_recipe");
                }
                if (!fits(player, preview, fullStack)) {
                    return result(crafted == 0 ? "inventory_full" : "crafted");
                }
                // Crafting has its own consumption with remainder handling, and it updates state
                // and the count itself, so continue skips the shared bookkeeping at the loop's
                // end.
                if (state.workspace() == TerminalWorkspace.CRAFTING) {
                    consumeCrafting(player, state.work(), preview, fullStack);
                    state.changed();
                    crafted++;
                    continue;
                }
                // Copies taken before consumption, for the recipe-crafted trigger.
                ObjectList<ItemStack> inputs = new ObjectArrayList<>();
                for (int slot = 0; slot < state.work().inputs.getContainerSize(); slot++) {
                    inputs.add(state.work().inputs.getItem(slot).copy());
                }
                RecipeHolder<?> recipe;
                if (state.workspace() == TerminalWorkspace.SMITHING) {
                    // The non-empty preview came from this same lookup on the same inputs, so a
                    // recipe is expected here.
                    recipe = (RecipeHolder<?>) player.serverLevel().getRecipeManager().getRecipeFor(
                            RecipeType.SMITHING,
                            smithingInput(state.work(), false),
                            player.level()
                    ).orElseThrow();
                } else {
                    var recipes = stonecuttingRecipes(player, state.work(), false);
                    // Uses the same clamped index as preview, so the taken recipe matches the
                    // shown result.
                    recipe = recipes.get(Math.min(state.work().recipeIndex(), recipes.size() - 1));
                }
                // Takes one item from every input slot.
                for (int slot = 0; slot < state.work().inputs.getContainerSize(); slot++) {
                    state.work().inputs.removeItem(slot, 1);
                }
                deliver(player, preview, fullStack);
                preview.onCraftedBy(player.level(), player, preview.getCount());
                player.triggerRecipeCrafted((RecipeHolder) recipe, inputs);
                // Special recipes are not awarded to the player's recipe book.
                if (!recipe.value().isSpecial()) {
                    player.awardRecipes(ObjectList.of(recipe));
                }
                // Feedback plays only on the first repetition, so a full-stack take plays it once.
                if (repetition == 0) {
                    if (state.workspace() == TerminalWorkspace.SMITHING) {
                        player.serverLevel().levelEvent(1044, player.blockPosition(), 0);
                    } else {
                        player.serverLevel().playSound(
                                null,
                                player.blockPosition(),
                                SoundEvents.UI_STONECUTTER_TAKE_RESULT,
                                SoundSource.PLAYERS,
                                1.0F,
                                1.0F
                        );
                    }
                }
            }
            state.changed();
            crafted++;
        }
        // Ending with zero crafted means the very first preview was already empty.
        return result(crafted == 0 ? "invalid_recipe" : "crafted");
    }

    /**
     * Builds a status-only result with an empty item list.
     */
    private static TerminalIngredientSupply.Result result(String message) {
        return new TerminalIngredientSupply.Result(message, ObjectList.of());
    }

    /**
     * Each non-empty slot overwrites its template with a one-item key; an empty slot keeps its
     * earlier template.
     */
    private static void rememberInputs(TerminalPlayerState state) {
        for (int slot = 0; slot < state.work().inputs.getContainerSize(); slot++) {
            var stack = state.work().inputs.getItem(slot);
            if (!stack.isEmpty()) {
                state.work().patternInputs.set(slot, new GenericStack(AEItemKey.of(stack), 1));
            }
        }
    }

    /**
     * Produces one target per input slot, asking for one item where the slot or its ghost holds
     * something and zero where both are empty; the Slot wrappers use position 0,0 as they are
     * never drawn.
     */
    public static ObjectList<TerminalIngredientSupply.Target> materialTargets(TerminalPlayerState state) {
        ObjectArrayList<TerminalIngredientSupply.Target> targets = new ObjectArrayList<>();
        for (int slot = 0; slot < state.work().inputs.getContainerSize(); slot++) {
            var template = input(state.work(), slot, true);
            targets.add(new TerminalIngredientSupply.Target(
                    new Slot(state.work().inputs, slot, 0, 0),
                    AEItemKey.of(template),
                    template.isEmpty() ? 0 : 1
            ));
        }
        return targets;
    }

    /**
     * Consumes one craft from the 3x3 grid, puts crafting remainders back into their slots where
     * possible, delivers the output and fires the advancement, recipe-book and NeoForge crafting
     * hooks.
     */
    private static void consumeCrafting(
            ServerPlayer player, TerminalWorkspaceState state, ItemStack output, boolean fullStack) {
        // The positioned input is trimmed to the recipe's bounding box, and left and top give its
        // offset inside the 3x3 grid.
        var positioned = craftingInput(state, false);
        var input = positioned.input();
        var recipe = TerminalCraftingRecipes.resolve(player, state, false)
                .selected(state)
                .orElseThrow();
        NonNullList<ItemStack> remainders;
        // The crafting player is set only around getRemainingItems, and the finally block clears
        // it even if that call throws.
        CommonHooks.setCraftingPlayer(player);
        try {
            remainders = recipe.value().getRemainingItems(input);
        } finally {
            CommonHooks.setCraftingPlayer(null);
        }
        // The event grid and the consumed list are copies of the grid taken before anything is
        // removed, so both hooks see the pre-craft items.
        var eventGrid = new SimpleContainer(9);
        ObjectList<ItemStack> overflow = new ObjectArrayList<>();
        ObjectList<ItemStack> consumed = new ObjectArrayList<>();
        for (int slot = 0; slot < 9; slot++) {
            var stack = state.inputs.getItem(slot).copy();
            eventGrid.setItem(slot, stack);
            consumed.add(stack.copy());
        }
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                // Maps trimmed coordinates back to a grid slot: left 1, top 1, x 1, y 0 gives slot
                // 1 + 1 + 1 * 3 = 5.
                int slot = positioned.left() + x + (positioned.top() + y) * 3;
                state.inputs.removeItem(slot, 1);
                // Remainders follow the trimmed input's layout, hence the index x + y * width.
                var remainder = remainders.get(x + y * input.width()).copy();
                if (!remainder.isEmpty()) {
                    // A remainder goes back into its slot when the slot is empty or holds the same
                    // item with room; otherwise it is given to the inventory after the output.
                    var existing = state.inputs.getItem(slot);
                    if (existing.isEmpty()) {
                        state.inputs.setItem(slot, remainder);
                    } else if (ItemStack.isSameItemSameComponents(existing, remainder)
                            && existing.getCount() + remainder.getCount() <= existing.getMaxStackSize()) {
                        existing.grow(remainder.getCount());
                        state.inputs.setChanged();
                    } else {
                        overflow.add(remainder);
                    }
                }
            }
        }
        deliver(player, output, fullStack);
        for (var remainder : overflow) {
            player.getInventory().placeItemBackInInventory(remainder);
        }
        output.onCraftedBy(player.level(), player, output.getCount());
        player.triggerRecipeCrafted((RecipeHolder) recipe, consumed);
        if (!recipe.value().isSpecial()) {
            player.awardRecipes(ObjectList.of(recipe));
        }
        // Fires the NeoForge crafting event with the pre-craft grid copy.
        EventHooks.firePlayerCraftingEvent(player, output, eventGrid);
    }

    /**
     * Returns true when the product can be merged into the player's inventory (full stack)
     * or onto the carried stack.
     */
    public static boolean fits(ServerPlayer player, ItemStack output, boolean fullStack) {
        // Full-stack takes need inventory room for the whole count; otherwise the carried stack
        // must be empty or the same item with room, e.g. carried 60 of 64 accepts 4 but not 5.
        if (fullStack) {
            return TerminalNetworkStorage.inventoryCapacity(player, output) >= output.getCount();
        }
        var carried = player.containerMenu.getCarried();
        return carried.isEmpty()
                || (ItemStack.isSameItemSameComponents(carried, output)
                && carried.getCount() + output.getCount() <= carried.getMaxStackSize());
    }

    /**
     * Adds a copy of the output to the inventory for full-stack takes, and whatever the inventory
     * does not take goes through placeItemBackInInventory; otherwise it sets or grows the carried
     * stack, relying on fits having been checked first.
     */
    private static void deliver(ServerPlayer player, ItemStack output, boolean fullStack) {
        if (fullStack) {
            var remainder = output.copy();
            player.getInventory().add(remainder);
            if (!remainder.isEmpty()) {
                player.getInventory().placeItemBackInInventory(remainder);
            }
        } else {
            var carried = player.containerMenu.getCarried();
            if (carried.isEmpty()) {
                player.containerMenu.setCarried(output.copy());
            } else {
                carried.grow(output.getCount());
            }
        }
    }

    /**
     * Lays the nine slots out as a 3x3 grid; current set means empty slots are filled from their
     * ghosts.
     */
    public static CraftingInput.Positioned craftingInput(TerminalWorkspaceState state, boolean current) {
        ObjectList<ItemStack> items = new ObjectArrayList<>();
        for (int index = 0; index < 9; index++) {
            items.add(input(state, index, current));
        }
        return CraftingInput.ofPositioned(3, 3, items);
    }

    public static SmithingRecipeInput smithingInput(TerminalWorkspaceState state, boolean current) {
        return new SmithingRecipeInput(
                input(state, 0, current),
                input(state, 1, current),
                input(state, 2, current)
        );
    }

    /**
     * Returns the live slot stack, not a copy, when it holds items or ghosts are not wanted;
     * otherwise a one-item stack from the slot's item template, or empty when there is none.
     */
    public static ItemStack input(TerminalWorkspaceState state, int slot, boolean current) {
        var actual = state.inputs.getItem(slot);
        if (!current || !actual.isEmpty()) {
            return actual;
        }
        var template = state.patternInputs.get(slot);
        return template != null && template.what() instanceof AEItemKey key ? key.toStack(1) : ItemStack.EMPTY;
    }

    /**
     * Sorted by recipe id text so that the stored recipe index refers to the same recipe on every
     * call.
     */
    public static ObjectList<RecipeHolder<StonecutterRecipe>> stonecuttingRecipes(
            ServerPlayer player, TerminalWorkspaceState state, boolean current) {
        var input = new SingleRecipeInput(input(state, 0, current));
        var recipes = new ObjectArrayList<>(player.serverLevel().getRecipeManager().getRecipesFor(
                RecipeType.STONECUTTING,
                input,
                player.level()
        ));
        recipes.sort(Comparator.comparing(recipe -> recipe.id().toString()));
        return recipes;
    }

    /**
     * ORs together the mask bits of every anvil upgrade the player has researched.
     */
    public static int upgrades(ServerPlayer player) {
        int mask = 0;
        for (var upgrade : DigitalAnvilUpgrade.values()) {
            if (ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.anvilUpgradeId(upgrade))) {
                mask |= upgrade.mask();
            }
        }
        return mask;
    }

    /**
     * Recomputed from the current slots, rename text, upgrades and boost on each call; nothing is
     * cached.
     */
    public static DigitalAnvilOperation anvil(ServerPlayer player, TerminalWorkspaceState state) {
        return DigitalAnvilCalculation.calculate(
                state.inputs.getItem(0),
                state.inputs.getItem(1),
                state.name(),
                upgrades(player),
                state.boost()
        );
    }

    /**
     * Crafting mode lets the recipe resolver write its own data, the other modes store the preview
     * under result; recipe_count is non-zero only for stonecutting, and the anvil energy and level
     * cost are written only in anvil mode.
     */
    public static void snapshot(ServerPlayer player, TerminalPlayerState state, CompoundTag tag) {
        if (state.workspace() == TerminalWorkspace.CRAFTING) {
            TerminalCraftingRecipes.resolve(player, state.work(), true).snapshot(player, state.work(), tag);
        } else {
            tag.put("result", preview(player, state).saveOptional(player.registryAccess()));
        }
        tag.putInt("recipe_count", state.workspace() == TerminalWorkspace.STONECUTTING
                ? stonecuttingRecipes(player, state.work(), true).size() : 0);
        tag.putInt("anvil_upgrades", upgrades(player));
        if (state.workspace() == TerminalWorkspace.ANVIL) {
            var cost = anvil(player, state.work()).cost();
            tag.putLong("anvil_energy", cost.energy());
            tag.putLong("anvil_levels", cost.experienceLevels());
        }
    }
}
