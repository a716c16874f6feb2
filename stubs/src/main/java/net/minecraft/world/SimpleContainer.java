// Stand-in for Minecraft's SimpleContainer: a fixed number of slots in memory that tells its listeners of changes.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;
    private final List<ContainerListener> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public void addListener(ContainerListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public boolean isEmpty() {
        return Arrays.stream(items).allMatch(ItemStack::isEmpty);
    }

    @Override
    public void clearContent() {
        // Clearing notifies no listeners in this stub, unlike Minecraft's SimpleContainer, which
        // calls setChanged after emptying its slots.
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = amount > 0 && !items[slot].isEmpty() ? items[slot].split(amount) : ItemStack.EMPTY;
        if (!removed.isEmpty()) {
            setChanged();
        }
        return removed;
    }

    /** Merges the stack into slots of the same item, then empty slots; answers what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        ItemStack remainder = stack.copy();
        for (int pass = 0; pass < 2 && !remainder.isEmpty(); pass++) {
            for (int slot = 0; slot < items.length && !remainder.isEmpty(); slot++) {
                ItemStack existing = items[slot];
                if (pass == 0 ? !ItemStack.isSameItemSameComponents(existing, remainder) || existing.isEmpty() : !existing.isEmpty()) continue;
                int moved = Math.min(remainder.getCount(), remainder.getMaxStackSize() - existing.getCount());
                if (moved <= 0) continue;
                if (existing.isEmpty()) items[slot] = remainder.copyWithCount(moved);
                else existing.grow(moved);
                remainder.shrink(moved);
                setChanged();
            }
        }
        return remainder;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack removed = items[slot];
        items[slot] = ItemStack.EMPTY;
        return removed;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }

    @Override
    public void setChanged() {
        for (ContainerListener listener : List.copyOf(listeners)) {
            listener.containerChanged(this);
        }
    }
}
