// Stand-in for AE2's IGridNode: one node of a grid.
package appeng.api.networking;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

public interface IGridNode {
    IGrid getGrid();

    boolean isOnline();

    /** Powered, and its channel needs met. */
    boolean isActive();

    boolean isPowered();

    @Nullable UUID getOwningPlayerProfileId();

    int getOwningPlayerId();
}
