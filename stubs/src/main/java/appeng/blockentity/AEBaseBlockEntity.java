// Stand-in for AE2's AEBaseBlockEntity: AE2's block entity base: NBT through loadTag/saveAdditional,
// client sync through writeToStream/readFromStream, settings carried by dismantled items (among the components its
// block's drops copy), extra drops, a custom name.
package appeng.blockentity;

import appeng.util.SettingsFrom;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.jspecify.annotations.Nullable;

public class AEBaseBlockEntity extends BlockEntity {
    private byte @Nullable [] lastUpdate;
    /**
     * Never assigned in this stub, so getCustomName always returns null and hasCustomName is
     * always false; AE2 keeps a name given to the block.
     */
    private @Nullable Component customName;

    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    /** AE2 runs this on the first tick after the block entity is loaded; the stand-in runs it on load. */
    @Override
    public void onLoad() {
        onReady();
    }

    public void onReady() {
    }

    /** What the block drops besides itself when it is broken (its contents); nothing by default. */
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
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

    protected void writeToStream(RegistryFriendlyByteBuf data) {
    }

    /** Returns whether the client must redraw. */
    protected boolean readFromStream(RegistryFriendlyByteBuf data) {
        return false;
    }

    /** Builds the update a client receives (the stand-in keeps it for reading back). */
    public void markForUpdate() {
        if (level != null && !level.isClientSide()) {
            // The buffer is built on RegistryAccess.EMPTY rather than the level's registries, so
            // writes that need registry lookups cannot resolve them here.
            var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
            writeToStream(buffer);
            lastUpdate = new byte[buffer.readableBytes()];
            buffer.readBytes(lastUpdate);
        }
    }

    public void markForClientUpdate() {
        markForUpdate();
    }

    /** Stand-in only: applies the last update built on the server to a client copy of this block entity. */
    public boolean receiveUpdate(AEBaseBlockEntity from) {
        return from.lastUpdate != null
                && readFromStream(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(from.lastUpdate), RegistryAccess.EMPTY, ConnectionType.OTHER));
    }

    public void saveChanges() {
        setChanged();
    }

    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, @Nullable Player player) {
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        exportSettings(SettingsFrom.DISMANTLE_ITEM, builder, null);
    }

    public void importSettings(SettingsFrom mode, DataComponentMap components, @Nullable Player player) {
    }

    public @Nullable Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return getCustomName() != null;
    }
}
