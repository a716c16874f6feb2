// Stand-in for AE2's IGridNodeListener: how a node's owner hears that the node's state changed.
package appeng.api.networking;

public interface IGridNodeListener<T> {
    void onStateChanged(T nodeOwner, IGridNode node, State state);

    enum State {
        POWER,
        CHANNEL,
        GRID_BOOT,
        OWNER
    }
}
