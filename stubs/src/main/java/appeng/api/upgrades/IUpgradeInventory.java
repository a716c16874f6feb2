// Stand-in for AE2's IUpgradeInventory: the upgrade slots of a machine or part.
package appeng.api.upgrades;

import appeng.api.inventories.InternalInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;

public interface IUpgradeInventory extends InternalInventory {
    ItemLike getUpgradableItem();

    int getInstalledUpgrades(ItemLike upgradeCard);

    int getMaxInstalled(ItemLike upgradeCard);

    void readFromNBT(CompoundTag data, String subtag, HolderLookup.Provider registries);

    void writeToNBT(CompoundTag data, String subtag, HolderLookup.Provider registries);
}
