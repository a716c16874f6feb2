/*
 * Spreads the player's carried stack over several workstation input slots after a drag, checked
 * against the workspace and carried stack the client reported. Button 0 splits the stack evenly
 * across the slots; button 1 puts one item in each. Slots holding a different item are skipped,
 * each slot is capped at the item's max stack size, and each change is reported through
 * TerminalSlotActions.inputChanged.
 */
package com.cyledex.data_energistics.common.terminal.player.workstation;

import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Distributes the carried stack across the unique input slots traversed by a drag.
 */
public final class TerminalInputDistribution {
	private TerminalInputDistribution() {
	}

	public static void apply(final ServerPlayer player, final TerminalPlayerState state, final CompoundTag data) {
		// A request for a workspace other than the current one is ignored without error.
		if (!state.workspace().id().equals(data.getString("workspace"))) {
			return;
		}
		if (state.workspace() == TerminalWorkspace.PROCESSING) {
			throw new IllegalArgumentException("Processing inputs only accept configuration resources");
		}
		final var button = data.getInt("button");
		final var slots = data.getIntArray("slots");
		if (button < 0 || button > 1 || slots.length < 2 || slots.length > state.workspace().inputSlots()) {
			throw new IllegalArgumentException("Invalid terminal input distribution");
		}
		final var visited = new IntOpenHashSet();
		for (final var slot : slots) {
			if (slot < 0 || slot >= state.workspace().inputSlots() || !visited.add(slot)) {
				throw new IllegalArgumentException("Invalid terminal input distribution slot");
			}
		}
		final var carried = player.containerMenu.getCarried();
		final var expected = ItemStack.parseOptional(player.registryAccess(), data.getCompound("carried"));
		// If the carried stack no longer matches what the client saw, nothing is placed.
		if (carried.isEmpty() || !ItemStack.matches(carried, expected)) {
			return;
		}
		// With 10 carried over 3 slots, button 0 offers 3 per slot and 1 stays carried; if slots
		// outnumber items, the offer is 0 and nothing moves.
		final var totalOffer = button == 0 ? carried.getCount() / slots.length : 1;
		for (final var slot : slots) {
			final var before = state.work().inputs.getItem(slot);
			if (!before.isEmpty() && !ItemStack.isSameItemSameComponents(before, carried)) {
				continue;
			}
			final var limit = maximum(carried);
			// Each placement is bounded by the offer, the room left under the stack limit and what
			// is still carried; an offer of 3 into a slot holding 62 of 64 places 2.
			final var placed = Math.min(Math.min(totalOffer, limit - before.getCount()), carried.getCount());
			if (placed <= 0) {
				continue;
			}
			state.work().inputs.setItem(slot, carried.copyWithCount(before.getCount() + placed));
			carried.shrink(placed);
			TerminalSlotActions.inputChanged(state, slot, before);
		}
		if (carried.isEmpty()) {
			player.containerMenu.setCarried(ItemStack.EMPTY);
		}
	}

	public static int maximum(final ItemStack stack) {
		return stack.getMaxStackSize();
	}
}
