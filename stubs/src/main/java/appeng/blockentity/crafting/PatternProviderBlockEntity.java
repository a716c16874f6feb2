// Stand-in for AE2's PatternProviderBlockEntity: a networked pattern provider block, saving its logic.
package appeng.blockentity.crafting;

import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.helpers.patternprovider.PatternProviderLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PatternProviderBlockEntity extends AENetworkedBlockEntity {
    private final PatternProviderLogic logic;

    public PatternProviderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
        this.logic = createLogic();
    }

    protected PatternProviderLogic createLogic() {
        // Built with no arguments here; AE2 gives the logic this block entity's main node and the
        // block entity as its host.
        return new PatternProviderLogic();
    }

    public PatternProviderLogic getLogic() {
        return logic;
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        logic.readFromNBT(data, registries);
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        logic.writeToNBT(data, registries);
    }
}
