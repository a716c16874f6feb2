// Stand-in for AE2's GenericStackInv: slots of generic stacks (any key with an amount), each holding up to the
// capacity its machine sets for the key's type (no limit unless set), an item also up to its stack size.
package appeng.helpers.externalstorage;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.jspecify.annotations.Nullable;

public class GenericStackInv implements GenericInternalInventory {
    private final @Nullable GenericStack[] stacks;
    private final Map<AEKeyType, Long> capacities = new HashMap<>();

    public GenericStackInv(int size) {
        stacks = new GenericStack[size];
    }

    @Override
    public int size() {
        return stacks.length;
    }

    public void setCapacity(AEKeyType type, long capacity) {
        capacities.put(type, capacity);
    }

    public long getMaxAmount(AEKey key) {
        long capacity = capacities.getOrDefault(key.getType(), Long.MAX_VALUE);
        return key instanceof AEItemKey item ? Math.min(capacity, item.getMaxStackSize()) : capacity;
    }

    @Override
    public @Nullable GenericStack getStack(int slot) {
        return stacks[slot];
    }

    public void setStack(int slot, @Nullable GenericStack stack) {
        stacks[slot] = stack;
    }

    public void writeToChildTag(CompoundTag tag, String name, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (GenericStack stack : stacks) {
            list.add(GenericStack.writeTag(registries, stack));
        }
        tag.put(name, list);
    }

    public void readFromChildTag(CompoundTag tag, String name, HolderLookup.Provider registries) {
        ListTag list = tag.getList(name, 10);
        for (int slot = 0; slot < stacks.length; slot++) {
            stacks[slot] = slot < list.size() ? GenericStack.readTag(registries, list.getCompound(slot)) : null;
        }
    }
}
