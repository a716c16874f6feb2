// Stand-in for Minecraft's Inventory: a player's 36 main slots (0..8 the hotbar), 4 armour slots and the offhand slot,
// as a container.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int SLOT_OFFHAND = 40;
    /** The selected hotbar slot: the main hand. */
    public int selected;
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    /** Main slots first, then armour (feet to head), then the offhand. */
    @Override
    public ItemStack getItem(int slot) {
        if (slot < items.size()) return items.get(slot);
        slot -= items.size();
        return slot < armor.size() ? armor.get(slot) : offhand.get(slot - armor.size());
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) items.set(slot, stack);
        else if (slot - items.size() < armor.size()) armor.set(slot - items.size(), stack);
        else offhand.set(slot - items.size() - armor.size(), stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return getItem(slot).isEmpty() ? ItemStack.EMPTY : getItem(slot).split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack removed = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return removed;
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean isEmpty() {
        return Stream.of(items, armor, offhand).flatMap(List::stream).allMatch(ItemStack::isEmpty);
    }

    @Override
    public void clearContent() {
        for (int slot = 0; slot < getContainerSize(); slot++) setItem(slot, ItemStack.EMPTY);
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    /** The first main slot holding the same item and components, or -1. */
    public int findSlotMatchingItem(ItemStack stack) {
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(slot))) return slot;
        }
        return -1;
    }

    /** From the selected slot on: the first empty hotbar slot, else the first not enchanted one, else the selected. */
    public int getSuitableHotbarSlot() {
        for (int offset = 0; offset < 9; offset++) {
            if (items.get((selected + offset) % 9).isEmpty()) return (selected + offset) % 9;
        }
        for (int offset = 0; offset < 9; offset++) {
            if (!items.get((selected + offset) % 9).isEnchanted()) return (selected + offset) % 9;
        }
        return selected;
    }

    /** Swaps a main slot's stack into a suitable hotbar slot and selects it. */
    public void pickSlot(int slot) {
        selected = getSuitableHotbarSlot();
        ItemStack held = items.get(selected);
        items.set(selected, items.get(slot));
        items.set(slot, held);
    }

    /** Merges the stack into the main slots, then fills empty ones; what is left is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    /** Merges the stack into the main slots, then fills empty ones; the stack shrinks by what moved, true when any did. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            ItemStack held = items.get(slot);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(held) - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.split(getMaxStackSize(stack)));
            }
        }
        return stack.getCount() < before;
    }
}
