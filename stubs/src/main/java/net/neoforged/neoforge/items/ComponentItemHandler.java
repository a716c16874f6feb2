// Stand-in for NeoForge's ComponentItemHandler: an item handler over an ItemContainerContents data component of
// its parent; every change writes a new component value back to the parent.
package net.neoforged.neoforge.items;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.common.MutableDataComponentHolder;

public class ComponentItemHandler implements IItemHandlerModifiable {
    protected final MutableDataComponentHolder parent;
    protected final DataComponentType<ItemContainerContents> component;
    protected final int size;

    public ComponentItemHandler(MutableDataComponentHolder parent, DataComponentType<ItemContainerContents> component, int size) {
        this.parent = parent;
        this.component = component;
        this.size = size;
    }

    @Override
    public int getSlots() {
        return size;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        ItemContainerContents contents = getContents();
        return slot < contents.getSlots() ? contents.getStackInSlot(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        ItemStack old = getStackInSlot(slot);
        updateContents(getContents(), stack, slot);
        onContentsChanged(slot, old, stack.copy());
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack existing = getStackInSlot(slot);
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!existing.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(stack, existing)) return stack;
            limit -= existing.getCount();
        }
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            ItemStack stored = existing.isEmpty() ? stack.copyWithCount(moved) : existing.copyWithCount(existing.getCount() + moved);
            updateContents(getContents(), stored, slot);
            onContentsChanged(slot, existing, stored);
        }
        return stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = getStackInSlot(slot);
        if (amount <= 0 || existing.isEmpty()) return ItemStack.EMPTY;
        int taken = Math.min(amount, existing.getCount());
        if (!simulate) {
            ItemStack left = existing.copyWithCount(existing.getCount() - taken);
            updateContents(getContents(), left, slot);
            onContentsChanged(slot, existing, left);
        }
        return existing.copyWithCount(taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 99;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Every stack is accepted in this stub, whereas NeoForge's ComponentItemHandler refuses
        // items whose canFitInsideContainerItems() is false, such as shulker boxes.
        return true;
    }

    protected void onContentsChanged(int slot, ItemStack oldStack, ItemStack newStack) {
    }

    protected ItemContainerContents getContents() {
        return parent.getOrDefault(component, ItemContainerContents.EMPTY);
    }

    protected void updateContents(ItemContainerContents contents, ItemStack stack, int slot) {
        List<ItemStack> items = new ArrayList<>(Math.max(size, contents.getSlots()));
        for (int index = 0; index < Math.max(size, contents.getSlots()); index++) {
            items.add(index < contents.getSlots() ? contents.getStackInSlot(index) : ItemStack.EMPTY);
        }
        items.set(slot, stack);
        parent.set(component, ItemContainerContents.fromItems(items));
    }
}
