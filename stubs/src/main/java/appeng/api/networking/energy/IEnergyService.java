// Stand-in for AE2's IEnergyService: the grid's stored AE energy.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

public interface IEnergyService {
    /** Returns how much was (or would be) extracted. */
    double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier);

    /** Returns the amount that did not fit. */
    double injectPower(double amount, Actionable mode);

    double getStoredPower();

    boolean isNetworkPowered();
}
