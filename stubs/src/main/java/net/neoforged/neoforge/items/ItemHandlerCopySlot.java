// Stand-in for NeoForge's ItemHandlerCopySlot: a menu slot over one slot of a modifiable item handler. It shows a copy
// of the handler's stack and writes every change back through setStackInSlot, so handlers over immutable data (item
// components) stay in step.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ItemHandlerCopySlot extends Slot {
    private final IItemHandlerModifiable handler;
    private final int index;

    public ItemHandlerCopySlot(IItemHandlerModifiable handler, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.handler = handler;
        this.index = index;
    }

    @Override
    public ItemStack getItem() {
        return handler.getStackInSlot(index).copy();
    }

    @Override
    public void set(ItemStack stack) {
        handler.setStackInSlot(index, stack);
        setChanged();
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && handler.isItemValid(index, stack);
    }

    @Override
    public boolean mayPickup(Player player) {
        return !handler.extractItem(index, 1, true).isEmpty();
    }

    @Override
    public int getMaxStackSize() {
        return handler.getSlotLimit(index);
    }

    @Override
    public ItemStack remove(int amount) {
        return handler.extractItem(index, amount, false);
    }
}
