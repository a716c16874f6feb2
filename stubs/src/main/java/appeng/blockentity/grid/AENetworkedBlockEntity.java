// Stand-in for AE2's AENetworkedBlockEntity: a block entity with a main grid node, made when it is ready in a level,
// destroyed with it, and exposed on the sides getGridConnectableSides names.
package appeng.blockentity.grid;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.orientation.BlockOrientation;
import appeng.blockentity.AEBaseBlockEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class AENetworkedBlockEntity extends AEBaseBlockEntity implements IActionHost {
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this,
            (IGridNodeListener<AENetworkedBlockEntity>) (owner, node, state) -> owner.onMainNodeStateChanged(state));

    public AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    public final IManagedGridNode getMainNode() {
        return mainNode;
    }

    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
    }

    @Override
    public void onReady() {
        super.onReady();
        onGridConnectableSidesChanged();
        mainNode.create(getLevel(), getBlockPos());
    }

    public EnumSet<Direction> getGridConnectableSides(BlockOrientation orientation) {
        return EnumSet.allOf(Direction.class);
    }

    protected void onGridConnectableSidesChanged() {
        mainNode.setExposedOnSides(getGridConnectableSides(BlockOrientation.NORTH_UP));
    }

    @Override
    public @Nullable IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }
}
