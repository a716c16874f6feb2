/*
 * Turns a client-sent list of slot targets into checked placement targets on the player's open
 * menu. Each entry names a menu slot index and an optional stack. A missing stack marks the slot
 * to be emptied, and an item stack becomes a target with its key and count. Any bad entry throws
 * IllegalArgumentException, so the whole request fails and no partial list is returned.
 */
package com.cyledex.data_energistics.common.terminal.player.transfer;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.menu.slot.FakeSlot;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.NullMarked;

/**
 * Resolves fixed host slots for an item transfer.
 */
@NullMarked
public final class TerminalViewerTransfer {
	private TerminalViewerTransfer() {
	}

	public static ObjectList<TerminalIngredientSupply.Target> targets(final ServerPlayer player,
																	 final CompoundTag data) {
		final var entries = data.getList("targets", Tag.TAG_COMPOUND);
		// A list with no entries, or with more than 256, is refused before any slot is read.
		if (entries.isEmpty() || entries.size() > 256) {
			throw new IllegalArgumentException("Invalid terminal recipe target count");
		}
		final var result = new ObjectArrayList<TerminalIngredientSupply.Target>();
		final var slots = new IntOpenHashSet();
		for (final var entry : entries) {
			final var target = (CompoundTag) entry;
			final var index = target.getInt("slot");
			// IntOpenHashSet.add returns false for an index already seen, so each slot may be
			// named once; two entries for slot 3 throw on the second.
			if (index < 0 || index >= player.containerMenu.slots.size() || !slots.add(index)) {
				throw new IllegalArgumentException("Invalid terminal recipe target slot");
			}
			final Slot slot = player.containerMenu.getSlot(index);
			// Only active host slots qualify; player-inventory, fake and result slots are
			// rejected.
			if (slot.container == player.getInventory() || slot instanceof FakeSlot
				|| slot instanceof ResultSlot || !slot.isActive()) {
				throw new IllegalArgumentException("Terminal recipe target is not a host input");
			}
			final var stack = GenericStack.readTag(player.registryAccess(), target.getCompound("stack"));
			if (stack == null) {
				// A slot holding an item it would not accept back cannot be set as empty.
				if (slot.hasItem() && !slot.mayPlace(slot.getItem())) {
					throw new IllegalArgumentException("Cannot clear a result slot");
				}
				result.add(new TerminalIngredientSupply.Target(slot, null, 0));
			} else if (stack.what() instanceof final AEItemKey key
				&& stack.amount() > 0L && stack.amount() <= Integer.MAX_VALUE) {
				// The amount check above keeps this int cast lossless.
				result.add(new TerminalIngredientSupply.Target(
					slot, key, (int) stack.amount()));
			} else {
				throw new IllegalArgumentException("Invalid physical recipe ingredient");
			}
		}
		return result;
	}
}
