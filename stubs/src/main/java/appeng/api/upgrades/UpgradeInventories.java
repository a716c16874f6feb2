// Stand-in for AE2's UpgradeInventories: the upgrade slots AE2 gives a machine, taking only the cards that
// Upgrades registered for it, up to their maximum; saved as a list of stacks with their slot.
package appeng.api.upgrades;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class UpgradeInventories {
    private UpgradeInventories() {
    }

    public static IUpgradeInventory forMachine(ItemLike machineType, int maxUpgrades, MachineUpgradesChanged changeCallback) {
        ItemStack[] slots = new ItemStack[maxUpgrades];
        Arrays.fill(slots, ItemStack.EMPTY);
        return new IUpgradeInventory() {
            @Override
            public ItemLike getUpgradableItem() {
                return machineType;
            }

            @Override
            public int getInstalledUpgrades(ItemLike upgradeCard) {
                int count = 0;
                for (ItemStack stack : slots) {
                    if (stack.is(upgradeCard.asItem())) {
                        count += stack.getCount();
                    }
                }
                return count;
            }

            @Override
            public int getMaxInstalled(ItemLike upgradeCard) {
                return Upgrades.getMaxInstallable(upgradeCard, machineType);
            }

            @Override
            public int size() {
                return slots.length;
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }

            @Override
            public ItemStack getStackInSlot(int slotIndex) {
                return slots[slotIndex];
            }

            @Override
            public void setItemDirect(int slotIndex, ItemStack stack) {
                slots[slotIndex] = stack;
                changeCallback.onUpgradesChanged();
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return getInstalledUpgrades(stack.getItem()) < getMaxInstalled(stack.getItem());
            }

            @Override
            public void readFromNBT(CompoundTag data, String subtag, HolderLookup.Provider registries) {
                Arrays.fill(slots, ItemStack.EMPTY);
                ListTag list = data.getList(subtag, Tag.TAG_COMPOUND);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag entry = list.getCompound(i);
                    slots[entry.getInt("slot")] = ItemStack.parseOptional(registries, entry);
                }
            }

            @Override
            public void writeToNBT(CompoundTag data, String subtag, HolderLookup.Provider registries) {
                ListTag list = new ListTag();
                for (int slot = 0; slot < slots.length; slot++) {
                    if (!slots[slot].isEmpty()) {
                        CompoundTag entry = (CompoundTag) slots[slot].save(registries);
                        entry.putInt("slot", slot);
                        list.add(entry);
                    }
                }
                data.put(subtag, list);
            }
        };
    }
}
