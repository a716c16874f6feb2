// Stand-in for Astral Sorcery's InventoryView: the item slots of a tile, each holding up to a limit, with
// NeoForge-style simulated insertion and extraction.
package hellfirepvp.astralsorcery.common.util.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/**
 * Fixed slots, each capped at the smaller of its limit and the item's stack size; insert returns
 * the leftover, extract returns what it took, and only non-simulated changes run the change
 * callback.
 */
public class InventoryView {
    private final ItemStack[] stacks;
    private final int limit;
    private final Runnable changed;

    public InventoryView(int slots, int limit, Runnable changed) {
        this.stacks = new ItemStack[slots];
        this.limit = limit;
        this.changed = changed;
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public int getSlots() {
        return stacks.length;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
        changed.run();
    }

    /** What does not fit comes back. */
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !stacks[slot].isEmpty() && !ItemStack.isSameItemSameComponents(stacks[slot], stack)) {
            return stack;
        }
        int room = Math.min(limit, stack.getMaxStackSize()) - stacks[slot].getCount();
        int taken = Math.max(0, Math.min(room, stack.getCount()));
        if (!simulate && taken > 0) {
            setStackInSlot(slot, stack.copyWithCount(stacks[slot].getCount() + taken));
        }
        return taken == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - taken);
    }

    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int taken = Math.min(amount, stacks[slot].getCount());
        if (taken <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack out = stacks[slot].copyWithCount(taken);
        if (!simulate) {
            setStackInSlot(slot, stacks[slot].getCount() == taken ? ItemStack.EMPTY : stacks[slot].copyWithCount(stacks[slot].getCount() - taken));
        }
        return out;
    }
}
