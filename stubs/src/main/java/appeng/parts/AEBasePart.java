// Stand-in for AE2's AEBasePart: the base of AE2's parts, with its custom name; it saves nothing of its own.
package appeng.parts;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;

import net.minecraft.core.Direction;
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

    private @Nullable IPartHost host;
    private @Nullable Direction side;
    private net.minecraft.world.level.block.entity.@Nullable BlockEntity blockEntity;

    /** Called by the host when the part is placed on one of its sides. */
    public void setPartHostInfo(@Nullable Direction side, IPartHost host, net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
        this.side = side;
        this.host = host;
        this.blockEntity = blockEntity;
    }

    public net.minecraft.world.level.block.entity.@Nullable BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public @Nullable IPartHost getHost() {
        return host;
    }

    public @Nullable Direction getSide() {
        return side;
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
