// Stand-in for AE2's GridNode: a node on its own grid; it is active while the grid is powered (channels are always
// available in the stand-in).
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

public class GridNode implements IGridNode {
    private final Grid grid = new Grid();
    private final Runnable powerChanged;
    private @Nullable UUID owner;

    GridNode(Runnable powerChanged) {
        this.powerChanged = powerChanged;
        grid.add(this);
    }

    void notifyState(IGridNodeListener.State state) {
        powerChanged.run();
    }

    void setOwner(@Nullable UUID owner) {
        this.owner = owner;
    }

    void destroy() {
        grid.remove(this);
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public boolean isActive() {
        return isPowered();
    }

    @Override
    public boolean isPowered() {
        return grid.getEnergyService().isNetworkPowered();
    }

    @Override
    public @Nullable UUID getOwningPlayerProfileId() {
        return owner;
    }
}
