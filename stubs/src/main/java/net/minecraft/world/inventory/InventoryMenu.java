// Stand-in for Minecraft's InventoryMenu: the menu every player always has, over the player's own inventory (here its
// 36 main slots, hotbar first); no crafting grid or armour slots.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        super(null, 0);
        // Menu index equals inventory index here, so the hotbar is 0 to 8; Minecraft's menu puts
        // crafting and armour first, hotbar at 36 to 44.
        for (int slot = 0; slot < 36; slot++) addSlot(new Slot(playerInventory, slot, 0, 0));
    }

    /** Moves a hotbar stack into the main inventory and back. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        var stack = slots.get(index).getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        var before = stack.copy();
        if (!(index < 9 ? moveItemStackTo(stack, 9, 36, false) : moveItemStackTo(stack, 0, 9, false))) return ItemStack.EMPTY;
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
