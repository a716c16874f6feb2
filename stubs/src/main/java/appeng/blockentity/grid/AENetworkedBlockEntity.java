// Stand-in for AE2's AENetworkedBlockEntity: a block entity with a main grid node; the node's state changes are
// handed to onMainNodeStateChanged.
package appeng.blockentity.grid;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.orientation.BlockOrientation;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.api.networking.IGridNodeListener;
import appeng.me.ManagedGridNode;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class AENetworkedBlockEntity extends AEBaseBlockEntity implements IActionHost {
    private final IManagedGridNode mainNode = new ManagedGridNode(this,
            (AENetworkedBlockEntity owner, IGridNode node, IGridNodeListener.State state) -> owner.onMainNodeStateChanged(state));

    public AENetworkedBlockEntity(BlockEntityType<?> blockEntityType, BlockPos pos, BlockState blockState) {
        super(blockEntityType, pos, blockState);
    }

    public final IManagedGridNode getMainNode() {
        return mainNode;
    }

    public EnumSet<Direction> getGridConnectableSides(BlockOrientation orientation) {
        return EnumSet.allOf(Direction.class);
    }

    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
    }

    @Override
    public @Nullable IGridNode getActionableNode() {
        return mainNode.getNode();
    }
}
