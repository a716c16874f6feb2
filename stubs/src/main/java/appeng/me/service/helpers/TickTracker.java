// Stand-in for AE2's TickTracker: one ticking device the tick manager tracks, with its node.
package appeng.me.service.helpers;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;

public class TickTracker {
    private final IGridNode node;
    private final IGridTickable gridTickable;

    public TickTracker(IGridNode node, IGridTickable gridTickable) {
        this.node = node;
        this.gridTickable = gridTickable;
    }

    public IGridNode getNode() {
        return node;
    }

    public IGridTickable getGridTickable() {
        return gridTickable;
    }
}
