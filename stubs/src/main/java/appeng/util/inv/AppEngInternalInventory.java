// Stand-in for AE2's AppEngInternalInventory: a machine's item slots, kept in an array.
package appeng.util.inv;

import appeng.api.inventories.BaseInternalInventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class AppEngInternalInventory extends BaseInternalInventory {
    private final ItemStack[] stacks;

    public AppEngInternalInventory(int size) {
        this.stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override
    public int size() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slotIndex) {
        return stacks[slotIndex];
    }

    @Override
    public void setItemDirect(int slotIndex, ItemStack stack) {
        stacks[slotIndex] = stack;
    }
}
