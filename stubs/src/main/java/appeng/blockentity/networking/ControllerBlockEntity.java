// Stand-in for AE2's ControllerBlockEntity: the ME controller, a networked block; its Crankable is what a crank
// attached to it turns.
package appeng.blockentity.networking;

import appeng.api.implementations.blockentities.ICrankable;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ControllerBlockEntity extends AENetworkedBlockEntity {
    public ControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    public class Crankable implements ICrankable {
    }
}
