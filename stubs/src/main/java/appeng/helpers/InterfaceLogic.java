// Stand-in for AE2's InterfaceLogic: the interface's stocked storage (9 slots), saved under "storage".
package appeng.helpers;

import appeng.helpers.externalstorage.GenericStackInv;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class InterfaceLogic {
    private final GenericStackInv storage = new GenericStackInv(9);

    public GenericStackInv getStorage() {
        return storage;
    }

    public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the stocked storage is saved here; AE2 also saves config slots and upgrades.
        storage.writeToChildTag(tag, "storage", registries);
    }

    public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        storage.readFromChildTag(tag, "storage", registries);
    }
}
