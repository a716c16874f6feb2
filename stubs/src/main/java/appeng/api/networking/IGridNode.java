// Stand-in for AE2's IGridNode: one node of a grid.
package appeng.api.networking;

public interface IGridNode {
    IGrid getGrid();

    boolean isOnline();

    int getOwningPlayerId();
}
