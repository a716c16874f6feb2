// Stand-in for AE2's CableBusBlockEntity: a cable bus with one part per side, saving each part with its item's id.
package appeng.blockentity.networking;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class CableBusBlockEntity extends AENetworkedBlockEntity implements IPartHost {
    private final Map<Direction, IPart> parts = new EnumMap<>(Direction.class);

    public CableBusBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    @Override
    public @Nullable IPart getPart(@Nullable Direction side) {
        // A null side always gives null here; in AE2 a null side means the centre, where the cable
        // part sits.
        return side == null ? null : parts.get(side);
    }

    @Override
    public <T extends IPart> @Nullable T addPart(IPartItem<T> partItem, Direction side, @Nullable Player owner) {
        if (parts.containsKey(side)) {
            return null;
        }
        T part = partItem.createPart();
        if (part instanceof appeng.parts.AEBasePart basePart) basePart.setPartHostInfo(side, this, this);
        parts.put(side, part);
        setChanged();
        return part;
    }

    @Override
    public boolean isInWorld() {
        return !isRemoved() && getLevel() != null;
    }

    @Override
    public void removePart(IPart part) {
        parts.values().remove(part);
        setChanged();
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        parts.clear();
        for (Direction side : Direction.values()) {
            CompoundTag saved = data.getCompound(side.getName());
            if (!saved.isEmpty() && BuiltInRegistries.ITEM.get(ResourceLocation.parse(saved.getString("id"))) instanceof IPartItem<?> item) {
                IPart part = item.createPart();
                part.readFromNBT(saved, registries);
                parts.put(side, part);
            }
        }
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        parts.forEach((side, part) -> {
            CompoundTag saved = new CompoundTag();
            part.writeToNBT(saved, registries);
            saved.putString("id", BuiltInRegistries.ITEM.getKey(part.getPartItem().asItem()).toString());
            data.put(side.getName(), saved);
        });
    }
}
