// Stand-in for Minecraft's HopperMenu: a hopper's 5 slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class HopperMenu extends AbstractContainerMenu {
    private final Container container;

    public HopperMenu(int containerId, Inventory playerInventory, Container container) {
        // Minecraft passes MenuType.HOPPER and calls container.startOpen; here getType throws and
        // startOpen is never called.
        super(null, containerId);
        this.container = container;
        for (int slot = 0; slot < 5; slot++) addSlot(new Slot(container, slot, 0, 0));
        for (int slot = 0; slot < 36; slot++) addSlot(new Slot(playerInventory, slot, 0, 0));
    }

    /** Moves a stack between the block's slots and the player's. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        var stack = slots.get(index).getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        var before = stack.copy();
        int own = slots.size() - 36;
        if (!(index < own ? moveItemStackTo(stack, own, slots.size(), true) : moveItemStackTo(stack, 0, own, false))) return ItemStack.EMPTY;
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }
}
