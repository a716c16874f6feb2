// Stand-in for AE2's AEBasePart: the base of AE2's parts, with its custom name; it saves nothing of its own.
package appeng.parts;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class AEBasePart implements IPart {
    private final IPartItem<?> partItem;
    private @Nullable Component customName;

    public AEBasePart(IPartItem<?> partItem) {
        this.partItem = partItem;
    }

    @Override
    public IPartItem<?> getPartItem() {
        return partItem;
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
    }
}
