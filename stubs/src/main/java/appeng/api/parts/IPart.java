// Stand-in for AE2's IPart: something mounted on one side of a cable bus, saved with the bus.
package appeng.api.parts;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public interface IPart {
    IPartItem<?> getPartItem();

    void writeToNBT(CompoundTag data, HolderLookup.Provider registries);

    void readFromNBT(CompoundTag data, HolderLookup.Provider registries);
}
