/*
 * Builds an encoded pattern item from the current workstation workspace and commits it into the
 * single pattern slot. encode picks the recipe and inputs for crafting, processing, smithing or
 * stonecutting, and yields nothing for the anvil; a processing pattern also passes through
 * packaged-pattern completion and gets recipe metadata attached. commit calls encode, then stores
 * the pattern, either over one blank or encoded pattern already in slot 0 or by pulling one blank
 * pattern from the network. Failures return a status key such as invalid_recipe, offline or
 * missing_pattern instead of throwing.
 */
package com.cyledex.data_energistics.common.terminal.player.workstation;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.StorageHelper;
import appeng.core.definitions.AEItems;

import com.cyledex.data_energistics.common.crafting.packaged.recipe.PackagedPatternEncoding;
import com.cyledex.data_energistics.common.crafting.pattern.EncodedPatternRecipeReference;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;
import com.cyledex.data_energistics.common.terminal.player.workstation.crafting.TerminalCraftingRecipes;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalPatternEncoding {
	private TerminalPatternEncoding() {
	}

	/**
	 * Returns EMPTY when the workspace has no usable recipe or inputs.
	 */
	public static ItemStack encode(final ServerPlayer player, final TerminalPlayerState state) {
		final var work = state.work();
		var encoded = switch (state.workspace()) {
			case CRAFTING -> {
				final var recipes = TerminalCraftingRecipes.resolve(player, work, true);
				final var recipe = recipes.selected(work);
				if (recipe.isEmpty()) {
					yield ItemStack.EMPTY;
				}
				// The crafting pattern takes one item per grid cell, so each of the nine inputs is
				// copied at count 1.
				final var input = new ItemStack[9];
				for (var i = 0; i < input.length; i++) {
					input[i] = TerminalWorkstation.input(work, i, true).copyWithCount(1);
				}
				yield PatternDetailsHelper.encodeCraftingPattern(
					recipe.get(), input, recipes.output(player, work),
					work.substitutes(), work.fluidSubstitutes());
			}
			case PROCESSING -> {
				final var inputs = new ObjectArrayList<GenericStack>();
				final var outputs = new ObjectArrayList<GenericStack>();
				var hasInput = false;
				// Empty input slots stay as null entries so positions are kept; hasInput notes
				// whether any slot is filled.
				for (var slot = 0; slot < work.patternInputs.size(); slot++) {
					final var stack = work.patternInputs.get(slot);
					inputs.add(stack);
					hasInput |= stack != null;
				}
				for (var slot = 0; slot < work.patternOutputs.size(); slot++) {
					outputs.add(work.patternOutputs.get(slot));
				}
				// A processing pattern needs at least one input and a non-null first output.
				yield !hasInput || outputs.getFirst() == null ? ItemStack.EMPTY
					: PatternDetailsHelper.encodeProcessingPattern(inputs, outputs);
			}
			case SMITHING -> {
				final var recipeInput = TerminalWorkstation.smithingInput(work, true);
				final var recipe = player.serverLevel().getRecipeManager().getRecipeFor(
					RecipeType.SMITHING, recipeInput, player.level());
				yield recipe.isEmpty() ? ItemStack.EMPTY : PatternDetailsHelper.encodeSmithingTablePattern(
					recipe.get(), AEItemKey.of(recipeInput.template()), AEItemKey.of(recipeInput.base()),
					AEItemKey.of(recipeInput.addition()), AEItemKey.of(
						recipe.get().value().assemble(recipeInput, player.registryAccess())),
					work.substitutes());
			}
			case STONECUTTING -> {
				final var recipes = TerminalWorkstation.stonecuttingRecipes(player, work, true);
				if (recipes.isEmpty()) {
					yield ItemStack.EMPTY;
				}
				// recipeIndex is clamped to the last recipe; index 5 with 3 recipes picks the
				// third.
				final var recipe = recipes.get(Math.min(work.recipeIndex(), recipes.size() - 1));
				final var input = TerminalWorkstation.input(work, 0, true);
				yield PatternDetailsHelper.encodeStonecuttingPattern(recipe, AEItemKey.of(input),
					AEItemKey.of(recipe.value().assemble(
						new SingleRecipeInput(input), player.registryAccess())), false);
			}
			// The anvil workspace never produces a pattern.
			case ANVIL -> ItemStack.EMPTY;
		};
		if (encoded.isEmpty()) {
			return encoded;
		}
		if (state.workspace() == TerminalWorkspace.PROCESSING) {
			final var context = work.context();
			// Completion can reject the pattern, and then nothing is encoded.
			final var completed = PackagedPatternEncoding.complete(
				player.serverLevel(), context.recipeType(), context.recipeId(), encoded);
			if (completed == null) {
				return ItemStack.EMPTY;
			}
			encoded = completed;
			// The recipe type is recorded only when the workstation asks for it; the recipe id is
			// always passed.
			EncodedPatternRecipeReference.applyProcessingRecipeMetadata(
				encoded, work.recordRecipeType() ? context.recipeType() : null, context.recipeId());
		}
		return encoded;
	}

	public static String commit(final ServerPlayer player, final TerminalPlayerState state,
								final @Nullable TerminalConnection connection) {
		final var result = encode(player, state);
		final var patterns = state.work().patterns;
		final var current = patterns.getItem(0);
		if (result.isEmpty()) {
			// On failure, an encoded pattern in slot 0 is offered back to the network as the same
			// count of blank patterns.
			if (PatternDetailsHelper.isEncodedPattern(current) && connection != null) {
				final var extracted = StorageHelper.poweredInsert(
					connection.grid().getEnergyService(), connection.storage(),
					AEItemKey.of(AEItems.BLANK_PATTERN), current.getCount(), connection.source());
				TerminalNetworkStorage.checkAmount(extracted, current.getCount());
				if (extracted == current.getCount()) {
					patterns.setItem(0, ItemStack.EMPTY);
				} else if (extracted > 0) {
					// A partial return keeps the blank patterns that the network did not accept.
					patterns.setItem(0, AEItems.BLANK_PATTERN.stack(
						current.getCount() - (int) extracted));
				}
			}
			return "invalid_recipe";
		}
		// Processing patterns must also pass the workstation's declared matching check.
		if (state.workspace() == TerminalWorkspace.PROCESSING
			&& !state.work().matching.apply(player.serverLevel(), result)) {
			return "no_declared_tag";
		}
		// Slot 0 may be overwritten only when it holds exactly one blank or encoded pattern; two
		// blanks or any other item block encoding.
		if (!current.isEmpty() && (current.getCount() != 1
			|| (!PatternDetailsHelper.isEncodedPattern(current)
				&& !AEItems.BLANK_PATTERN.is(current)))) {
			return "inventory_full";
		}
		if (current.isEmpty()) {
			// With slot 0 empty, a blank pattern must come from the network, which needs a
			// connection.
			if (connection == null) {
				return "offline";
			}
			final var blank = AEItemKey.of(AEItems.BLANK_PATTERN);
			final var extracted = StorageHelper.poweredExtraction(
				connection.grid().getEnergyService(), connection.storage(),
				blank, 1, connection.source());
			TerminalNetworkStorage.checkAmount(extracted, 1);
			if (extracted == 0) {
				return "missing_pattern";
			}
			// The blank is recorded as extracted and then delivered for this network frequency,
			// around the slot write.
			state.returns().extracted(connection.frequency(), blank, 1);
			patterns.setItem(0, result);
			state.returns().delivered(connection.frequency(), blank, 1);
		} else {
			patterns.setItem(0, result);
		}
		// Only the success paths reach this, so failed attempts do not report a change here.
		state.changed();
		return "encoded";
	}
}
