// Stand-in for AE2's AppEngInternalInventory: a machine's item slots, kept in an array, and the machine that owns them.
package appeng.util.inv;

import appeng.api.inventories.BaseInternalInventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class AppEngInternalInventory extends BaseInternalInventory {
    private final @Nullable InternalInventoryHost host;
    private final ItemStack[] stacks;

    public AppEngInternalInventory(int size) {
        this(null, size);
    }

    public AppEngInternalInventory(@Nullable InternalInventoryHost host, int size) {
        this.host = host;
        this.stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public @Nullable InternalInventoryHost getHost() {
        return host;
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
        // The host is not told of the change, unlike AE2, which calls the host's change callback
        // after each set.
        stacks[slotIndex] = stack;
    }
}
