// Stand-in for AE2's ITickManager: the grid service that ticks the grid's ticking devices and lets them sleep or wake.
package appeng.api.networking.ticking;

import appeng.api.networking.IGridNode;

public interface ITickManager {
    /** Wakes a sleeping device; returns whether the node is a device this manager ticks. */
    boolean wakeDevice(IGridNode node);

    /** Asks for the device to be ticked soon; returns whether the node is a device this manager ticks. */
    boolean alertDevice(IGridNode node);
}
