package com.cyledex.data_energistics.common.terminal.player.transfer;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.function.BooleanSupplier;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;

/**
 * Server-side requirements for a physical-recipe refill.
 *
 * @param frequency     frequency of the network this refill belongs to
 * @param targets       current physical slots participating in the recipe goal
 * @param recipeCurrent guard telling whether this recipe is still current
 * @param networkOnly   whether every missing item must come from the network
 */
@NullMarked
public final class TerminalRecipeRefill {
	private final long frequency;
	private final ObjectList<TerminalIngredientSupply.Target> targets;
	private final ObjectList<ItemStack> expected = new ObjectArrayList<>();
	private final BooleanSupplier recipeCurrent;
	private final boolean networkOnly;

	public TerminalRecipeRefill(final long frequency,
								final ObjectList<TerminalIngredientSupply.Target> targets,
								final BooleanSupplier recipeCurrent,
								final boolean networkOnly) {
		this.frequency = frequency;
		// Copied at construction, so later changes to the caller's list cannot shift indices;
		// expected is indexed in parallel with this list.
		this.targets = new ObjectImmutableList<>(targets);
		this.recipeCurrent = recipeCurrent;
		this.networkOnly = networkOnly;
		for (final var target : targets) {
			// Snapshot of each slot taken once at construction; valid() compares against these
			// copies, so any later change to a slot invalidates the refill.
			this.expected.add(target.slot().getItem().copy());
		}
	}

	public long frequency() {
		return this.frequency;
	}

	public ObjectList<TerminalIngredientSupply.Target> targets() {
		return this.targets;
	}

	public boolean networkOnly() {
		return this.networkOnly;
	}

	/**
	 * Fails if the recipe is no longer current or any slot's contents changed.
	 */
	public boolean valid() {
		if (!this.recipeCurrent.getAsBoolean()) {
			return false;
		}
		for (var index = 0; index < this.targets.size(); index++) {
			// ItemStack.matches compares item, count and components, so a count change alone
			// fails, while two empty stacks match.
			if (!ItemStack.matches(this.expected.get(index), this.targets.get(index).slot().getItem())) {
				return false;
			}
		}
		return true;
	}
}
