// Stand-in for AE2's AEBaseBlockEntity: a block entity that loads and saves through loadTag/saveAdditional, exports
// and imports its settings for memory cards and dismantling, and adds drops of its own when broken. onReady runs when
// the block entity is loaded into a level (AE2 waits for the next tick).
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
    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    @Override
    public void onLoad() {
        onReady();
    }

    public void onReady() {
    }

    @Override
    protected final void loadAdditional(CompoundTag data, HolderLookup.Provider registries) {
        loadTag(data, registries);
    }

    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
    }

    public void saveChanges() {
        setChanged();
    }

    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
    }

    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, @Nullable Player player) {
    }

    public void importSettings(SettingsFrom mode, DataComponentMap input, @Nullable Player player) {
    }
}
