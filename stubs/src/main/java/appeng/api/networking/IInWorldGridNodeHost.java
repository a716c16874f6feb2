// Stand-in for AE2's IInWorldGridNodeHost: a block in the world that offers grid nodes to cables and
// neighbours, found through the AECapabilities.IN_WORLD_GRID_NODE_HOST block capability.
package appeng.api.networking;

import appeng.api.util.AECableType;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public interface IInWorldGridNodeHost {
    @Nullable IGridNode getGridNode(Direction dir);

    default AECableType getCableConnectionType(Direction dir) {
        return AECableType.GLASS;
    }
}
