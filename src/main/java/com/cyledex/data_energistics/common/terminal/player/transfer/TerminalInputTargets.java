package com.cyledex.data_energistics.common.terminal.player.transfer;

import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantics;
import appeng.menu.slot.FakeSlot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Resolves the production-machine inputs where a recipe stack may be physically placed.
 */
public final class TerminalInputTargets {
	private TerminalInputTargets() {
	}

	/**
	 * Finds transferable input slots exposed by the currently open machine menu.
	 *
	 * @param player current server player
	 * @param menu   open machine menu
	 *
	 * @return mutable list of input slots
	 */
	public static ObjectList<Slot> resolve(final Player player, final AbstractContainerMenu menu) {
		// Any other menu type yields an empty list.
		final var result = new ObjectArrayList<Slot>();
		if (menu instanceof final AEBaseMenu aeMenu) {
			result.addAll(aeMenu.getSlots(SlotSemantics.MACHINE_INPUT));
		} else if (menu instanceof ChestMenu || menu instanceof HopperMenu
			|| menu instanceof ShulkerBoxMenu || menu instanceof DispenserMenu) {
			for (final Slot slot : menu.slots) {
				if (slot.container != player.getInventory()) {
					result.add(slot);
				}
			}
		} else if (menu instanceof AbstractFurnaceMenu) {
			// Vanilla furnace layout: slot 0 is the ingredient and slot 1 the fuel; the result
			// slot 2 is left out.
			result.add(menu.getSlot(0));
			result.add(menu.getSlot(1));
		} else if (menu instanceof BrewingStandMenu) {
			// Vanilla brewing stand slots 0 to 4 are the three bottles, the ingredient and the
			// fuel.
			for (var index = 0; index < 5; index++) {
				result.add(menu.getSlot(index));
			}
		}

		// Filters every branch, so AE machine inputs never yield player inventory slots or
		// FakeSlot ghost slots, which hold no real items.
		result.removeIf(slot -> slot.container == player.getInventory() || slot instanceof FakeSlot);
		return result;
	}
}
