// Stand-in for AE2's IGridTickable: a grid node's owner that the tick manager ticks.
package appeng.api.networking.ticking;

import appeng.api.networking.IGridNode;

public interface IGridTickable {
    TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall);
}
