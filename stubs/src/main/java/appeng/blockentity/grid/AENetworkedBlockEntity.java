// Stand-in for AE2's AENetworkedBlockEntity: a block entity with one managed grid node, created
// once the block entity is in its level and destroyed when it is removed.
package appeng.blockentity.grid;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.orientation.BlockOrientation;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.me.ManagedGridNode;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class AENetworkedBlockEntity extends AEBaseBlockEntity implements IInWorldGridNodeHost, IActionHost {
    private final ManagedGridNode mainNode;

    public AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
        mainNode = new ManagedGridNode(this, new IGridNodeListener<AENetworkedBlockEntity>() {
            @Override
            public void onStateChanged(AENetworkedBlockEntity owner, IGridNode node, State state) {
                owner.onMainNodeStateChanged(state);
            }
        });
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public @Nullable IGridNode getGridNode(Direction dir) {
        return mainNode.getNode();
    }

    @Override
    public @Nullable IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    public EnumSet<Direction> getGridConnectableSides(BlockOrientation orientation) {
        return EnumSet.allOf(Direction.class);
    }

    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
    }

    @Override
    public void onReady() {
        super.onReady();
        if (level != null && !level.isClientSide() && !mainNode.isReady()) {
            onGridConnectableSidesChanged();
            mainNode.create(level, worldPosition);
        }
    }

    protected void onGridConnectableSidesChanged() {
        // Always asks with NORTH_UP here; AE2 passes the block's own orientation, so a rotated
        // block can expose other sides.
        mainNode.setExposedOnSides(getGridConnectableSides(BlockOrientation.NORTH_UP));
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        mainNode.loadFromNBT(data);
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        mainNode.saveToNBT(data);
    }
}
