/*
 * Works out which crafting recipes match a player's terminal workstation grid and which one is
 * selected. `resolve` builds the crafting input from the workspace and collects the matching
 * recipes, dropping some and sorting the rest by id. It keeps the input and the recipes together
 * in an immutable record. `selected`, `output`, `select` and `snapshot` then read or change the
 * recipe choice stored in the workspace's pattern context. `snapshot` also writes that choice out
 * as NBT.
 */
package com.cyledex.data_energistics.common.terminal.player.workstation.crafting;

import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalPatternContext;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspaceState;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkstation;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameRules;

import org.jspecify.annotations.NullMarked;

@NullMarked
public record TerminalCraftingRecipes(
        CraftingInput input,
        ObjectList<RecipeHolder<CraftingRecipe>> recipes
) {
    public static TerminalCraftingRecipes resolve(
            final ServerPlayer player,
            final TerminalWorkspaceState work,
            final boolean paintedCraft
    ) {
        // Only the input part of the workstation's crafting result is used, so the same input is
        // the one each recipe is later assembled against.
        final CraftingInput input = TerminalWorkstation.craftingInput(work, paintedCraft).input();
        final ObjectArrayList<RecipeHolder<CraftingRecipe>> recipes = new ObjectArrayList<>(player.serverLevel()
                .getRecipeManager()
                .getRecipesFor(RecipeType.CRAFTING, input, player.level()));
        final boolean limitedCraft = player.level().getGameRules().getBoolean(GameRules.RULE_LIMITED_CRAFTING);
        // A recipe is dropped in two cases. The first is when the limited-crafting game rule is on
        // and the recipe is non-special and missing from the player's recipe book. The second is
        // when assembling it gives an empty stack or an item whose feature flags are not enabled
        // in this level.
        recipes.removeIf(holder -> {
            if (limitedCraft && !holder.value().isSpecial() && !player.getRecipeBook().contains(holder)) {
                return true;
            }

            final ItemStack output = holder.value().assemble(input, player.registryAccess());
            return output.isEmpty() || !output.isItemEnabled(player.level().enabledFeatures());
        });
        // Sorting by the id's string form gives a fixed order for the same set of recipes. That
        // makes the first-candidate fallback in `selected` predictable: "minecraft:a" comes before
        // "minecraft:b".
        recipes.sort(Comparator.comparing(holder -> holder.id().toString()));
        return new TerminalCraftingRecipes(input, new ObjectImmutableList<>(recipes));
    }

    /**
     * The recipe whose id matches the context's stored recipe id wins. Otherwise the result is the
     * first sorted candidate, or empty when no recipe survived filtering.
     */
    public Optional<RecipeHolder<CraftingRecipe>> selected(final TerminalWorkspaceState work) {
        for (final RecipeHolder<CraftingRecipe> recipe : this.recipes) {
            if (recipe.id().equals(work.context().recipeId())) {
                return Optional.of(recipe);
            }
        }

        // No match for the stored recipe id: fall back to the first candidate
        return this.recipes.isEmpty() ? Optional.empty() : Optional.of(this.recipes.getFirst());
    }

    public ItemStack output(final ServerPlayer player, final TerminalWorkspaceState work) {
        return this.selected(work).map(recipe -> recipe.value().assemble(this.input, player.registryAccess())).orElse(ItemStack.EMPTY);
    }

    /**
     * Only ids among the current candidates are accepted. On a match the context is replaced, with
     * type "minecraft:crafting" and that id. An unknown id returns false and leaves the workspace
     * untouched.
     */
    public boolean select(final TerminalWorkspaceState work, final ResourceLocation recipeId) {
        for (final RecipeHolder<CraftingRecipe> recipe : this.recipes) {
            if (recipe.id().equals(recipeId)) {
                work.context(new TerminalPatternContext(ResourceLocation.withDefaultNamespace("crafting"), recipeId));
                return true;
            }
        }

        return false;
    }

    public void snapshot(final ServerPlayer player, final TerminalWorkspaceState work, final CompoundTag tag) {
        final ListTag recipes = new ListTag();
        for (final RecipeHolder<CraftingRecipe> recipe : this.recipes) {
            final CompoundTag recipeTag = new CompoundTag();
            recipeTag.putString("id", recipe.id().toString());
            recipeTag.put("output", recipe.value().assemble(this.input, player.registryAccess()).saveOptional(player.registryAccess()));
            recipes.add(recipeTag);
        }
        tag.put("crafting_recipes", recipes);
        // An empty string stands for no selection, since the list may be empty.
        tag.putString("crafting_recipe", this.selected(work).map(recipe -> recipe.id().toString()).orElse(""));
        // "result" comes from `output`, so it always matches the recipe named in
        // "crafting_recipe".
        tag.put("result", this.output(player, work).saveOptional(player.registryAccess()));
    }
}
