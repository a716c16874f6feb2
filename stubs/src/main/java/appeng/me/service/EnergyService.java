// Stand-in for AE2's energy service: AE power stored in memory, up to a capacity.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergyService;

public class EnergyService implements IEnergyService {
    private final double capacity;
    private double stored;

    public EnergyService(double capacity) {
        this.capacity = capacity;
    }

    @Override
    public double extractAEPower(double amt, Actionable mode, PowerMultiplier usePowerMultiplier) {
        double extracted = Math.max(0, Math.min(usePowerMultiplier.multiply(amt), stored));
        if (mode == Actionable.MODULATE) {
            stored -= extracted;
        }
        return usePowerMultiplier.divide(extracted);
    }

    @Override
    public double injectPower(double amt, Actionable mode) {
        double accepted = Math.max(0, Math.min(amt, capacity - stored));
        if (mode == Actionable.MODULATE) {
            stored += accepted;
        }
        return amt - accepted;
    }

    public double getStoredPower() {
        return stored;
    }
}
