// Stand-in for AE2's InterfacePart: an ME interface on a cable bus, saving its logic with the part.
package appeng.parts.misc;

import appeng.api.parts.IPartItem;
import appeng.helpers.InterfaceLogic;
import appeng.parts.AEBasePart;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class InterfacePart extends AEBasePart {
    private final InterfaceLogic logic = new InterfaceLogic();

    public InterfacePart(IPartItem<?> partItem) {
        super(partItem);
    }

    public InterfaceLogic getInterfaceLogic() {
        return logic;
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        // This super call saves nothing in this stub, whereas AE2's base part saves its custom
        // name.
        super.writeToNBT(data, registries);
        logic.writeToNBT(data, registries);
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        logic.readFromNBT(data, registries);
    }
}
