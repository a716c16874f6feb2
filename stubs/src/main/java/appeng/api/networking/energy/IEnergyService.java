// Stand-in for AE2's IEnergyService: a grid's stored AE energy.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;

public interface IEnergyService extends IEnergySource {
    double getStoredPower();

    /** Stores the energy; answers what did not fit. */
    double injectPower(double amount, Actionable mode);

    boolean isNetworkPowered();
}
