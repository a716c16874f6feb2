// Stand-in for AE2's GenericStackInv: slots of generic stacks (any key with an amount).
package appeng.helpers.externalstorage;

import appeng.api.stacks.GenericStack;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.jspecify.annotations.Nullable;

public class GenericStackInv {
    private final @Nullable GenericStack[] stacks;

    public GenericStackInv(int size) {
        stacks = new GenericStack[size];
    }

    public int size() {
        return stacks.length;
    }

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
