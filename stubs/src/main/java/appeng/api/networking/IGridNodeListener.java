// Stand-in for AE2's IGridNodeListener: told when a grid node's state changes.
package appeng.api.networking;

public interface IGridNodeListener<T> {
    default void onStateChanged(T nodeOwner, IGridNode node, State state) {
    }

    enum State {
        /**
         * AE2 also has a CHANNEL state, which this stub lacks.
         */
        POWER, GRID_BOOT
    }
}
