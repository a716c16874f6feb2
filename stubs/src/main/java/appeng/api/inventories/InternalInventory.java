// Stand-in for AE2's InternalInventory: a machine's slots, with insertion and extraction built on
// getStackInSlot and setItemDirect.
package appeng.api.inventories;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface InternalInventory {
    int size();

    default int getSlotLimit(int slot) {
        return 64;
    }

    ItemStack getStackInSlot(int slotIndex);

    void setItemDirect(int slotIndex, ItemStack stack);

    default boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    /** This inventory as a vanilla Container, e.g. for menu slots. */
    default Container toContainer() {
        InternalInventory inventory = this;
        return new Container() {
            @Override
            public int getContainerSize() {
                return inventory.size();
            }

            @Override
            public ItemStack getItem(int slot) {
                return inventory.getStackInSlot(slot);
            }

            @Override
            public ItemStack removeItem(int slot, int amount) {
                return inventory.extractItem(slot, amount, false);
            }

            @Override
            public ItemStack removeItemNoUpdate(int slot) {
                ItemStack removed = inventory.getStackInSlot(slot);
                inventory.setItemDirect(slot, ItemStack.EMPTY);
                return removed;
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                inventory.setItemDirect(slot, stack);
            }

            @Override
            public void setChanged() {
            }

            @Override
            public boolean isEmpty() {
                for (int slot = 0; slot < inventory.size(); slot++) {
                    if (!inventory.getStackInSlot(slot).isEmpty()) return false;
                }
                return true;
            }

            @Override
            public void clearContent() {
                for (int slot = 0; slot < inventory.size(); slot++) inventory.setItemDirect(slot, ItemStack.EMPTY);
            }

            @Override
            public int getMaxStackSize() {
                return inventory.getSlotLimit(0);
            }
        };
    }

    /** Returns what did not fit. */
    default ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack current = getStackInSlot(slot);
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) return stack;
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        int room = limit - current.getCount();
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.getCount());
        if (!simulate) setItemDirect(slot, stack.copyWithCount(current.getCount() + moved));
        return stack.getCount() == moved ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    /** Returns what was (or would be) taken out. */
    default ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack current = getStackInSlot(slot);
        if (current.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        int taken = Math.min(amount, current.getCount());
        if (!simulate) setItemDirect(slot, current.getCount() == taken ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - taken));
        return current.copyWithCount(taken);
    }
}
