// Stand-in for AE2's PatternProviderLogic: the provider's encoded patterns (9 slots), saved under "patterns".
package appeng.helpers.patternprovider;

import appeng.api.inventories.InternalInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class PatternProviderLogic {
    private final ItemStack[] patterns = new ItemStack[9];

    public PatternProviderLogic() {
        java.util.Arrays.fill(patterns, ItemStack.EMPTY);
    }

    public InternalInventory getPatternInv() {
        return new InternalInventory() {
            @Override
            public int size() {
                return patterns.length;
            }

            @Override
            public ItemStack getStackInSlot(int slotIndex) {
                return patterns[slotIndex];
            }

            @Override
            public void setItemDirect(int slotIndex, ItemStack stack) {
                patterns[slotIndex] = stack;
            }
        };
    }

    public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < patterns.length; slot++) {
            if (!patterns[slot].isEmpty()) {
                CompoundTag entry = (CompoundTag) patterns[slot].save(registries);
                entry.putInt("slot", slot);
                list.add(entry);
            }
        }
        tag.put("patterns", list);
    }

    public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        java.util.Arrays.fill(patterns, ItemStack.EMPTY);
        ListTag list = tag.getList("patterns", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            patterns[entry.getInt("slot")] = ItemStack.parseOptional(registries, entry);
        }
    }
}
