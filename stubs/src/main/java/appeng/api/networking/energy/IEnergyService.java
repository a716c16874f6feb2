// Stand-in for AE2's IEnergyService: the grid's stored AE energy.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

public interface IEnergyService extends IEnergySource {
    /** Takes up to amt AE and returns what was (or would be) taken. */
    @Override
    double extractAEPower(double amt, Actionable mode, PowerMultiplier usePowerMultiplier);

    /** Adds amt AE and returns what did not fit. */
    double injectPower(double amt, Actionable mode);

    double getStoredPower();

    double getMaxStoredPower();

    /** AE put in per tick, averaged. */
    double getAvgPowerInjection();

    /** AE taken out per tick, averaged. */
    double getAvgPowerUsage();

    boolean isNetworkPowered();
}
