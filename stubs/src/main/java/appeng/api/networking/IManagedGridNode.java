// Stand-in for AE2's IManagedGridNode: a block entity's grid node as the block entity holds it.
package appeng.api.networking;

import org.jspecify.annotations.Nullable;

public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... requireChannel);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    @Nullable IGridNode getNode();

    @Nullable IGrid getGrid();

    boolean isOnline();
}
