// Stand-in for AE2's IManagedGridNode: the grid node a block entity owns, created when it is placed.
package appeng.api.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setOwningPlayerId(int ownerPlayerId);

    void create(Level level, @Nullable BlockPos blockPos);

    void destroy();

    boolean isReady();

    boolean isOnline();

    @Nullable IGridNode getNode();

    @Nullable IGrid getGrid();
}
