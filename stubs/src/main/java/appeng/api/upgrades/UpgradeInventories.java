// Stand-in for AE2's UpgradeInventories: the upgrade slots AE2 gives a machine, taking only the cards that
// Upgrades registered for it, up to their maximum.
package appeng.api.upgrades;

import java.util.Arrays;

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
        };
    }
}
