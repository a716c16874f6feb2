// Stand-in for AE2's PickupStrategy: takes resources from the world in front of a machine.
package appeng.api.behaviors;

import appeng.api.networking.energy.IEnergySource;

public interface PickupStrategy {
    Result tryPickup(IEnergySource energySource, PickupSink sink);

    enum Result {
        CANT_PICKUP,
        CANT_STORE,
        PICKED_UP
    }
}
