// Stand-in for AE2's IEnergySource: something AE energy can be drawn from.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

public interface IEnergySource {
    /** The energy drawn (or that could be drawn, when simulated), at most the amount asked for after the multiplier. */
    double extractAEPower(double amount, Actionable mode, PowerMultiplier usePowerMultiplier);
}
