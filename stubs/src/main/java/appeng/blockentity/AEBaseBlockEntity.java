// Stand-in for AE2's AEBaseBlockEntity: loads through loadTag, saves changes, exports settings to an item and adds
// its contents to the block's drops (nothing by default).
package appeng.blockentity;

import appeng.util.SettingsFrom;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class AEBaseBlockEntity extends BlockEntity {
    public AEBaseBlockEntity(BlockEntityType<?> blockEntityType, BlockPos pos, BlockState blockState) {
        super(blockEntityType, pos, blockState);
    }

    @Override
    protected final void loadAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.loadAdditional(data, registries);
        loadTag(data, registries);
    }

    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
    }

    /** Marks the block entity for saving and (on a real server) sends its update to clients. */
    public void saveChanges() {
        setChanged();
    }

    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, @Nullable Player player) {
    }

    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
    }
}
