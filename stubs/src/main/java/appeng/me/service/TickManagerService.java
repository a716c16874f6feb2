// Stand-in for AE2's TickManagerService: the grid service that ticks its tracked devices. The
// stand-in ticks a tracker when asked; it keeps no schedule of its own.
package appeng.me.service;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.ITickManager;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.me.service.helpers.TickTracker;

public class TickManagerService implements ITickManager {
    /**
     * Both wake and alert do nothing here and report false, while AE2 acts on the tracked device.
     */
    @Override
    public boolean wakeDevice(IGridNode node) {
        return false;
    }

    @Override
    public boolean alertDevice(IGridNode node) {
        return false;
    }

    /** Ticks the tracked device once, elapsed ticks after its last call. */
    public TickRateModulation unsafeTickingRequest(TickTracker tracker, int elapsed) {
        return tracker.getGridTickable().tickingRequest(tracker.getNode(), elapsed);
    }
}
