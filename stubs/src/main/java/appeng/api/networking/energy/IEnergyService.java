// Stand-in for AE2's IEnergyService: the grid's stored AE energy.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;

public interface IEnergyService extends IEnergySource {

    /** Returns the amount that did not fit. */
    double injectPower(double amount, Actionable mode);

    double getStoredPower();

    boolean isNetworkPowered();
}
