// Stand-in for AE2's PatternProviderPart: a pattern provider on a cable bus, saving its logic with the part.
package appeng.parts.crafting;

import appeng.api.parts.IPartItem;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.parts.AEBasePart;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class PatternProviderPart extends AEBasePart {
    private final PatternProviderLogic logic;

    public PatternProviderPart(IPartItem<?> partItem) {
        super(partItem);
        this.logic = createLogic();
    }

    protected PatternProviderLogic createLogic() {
        return new PatternProviderLogic();
    }

    public PatternProviderLogic getLogic() {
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
