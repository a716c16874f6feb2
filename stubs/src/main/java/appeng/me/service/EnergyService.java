// Stand-in for AE2's energy service: AE power stored in memory, up to a capacity. Listeners hear when
// the network gains or loses power. The stand-in grid has no ticks, so its averages are moving averages over the
// modulating calls.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergyService;

import java.util.ArrayList;
import java.util.List;

public class EnergyService implements IEnergyService {
    private final double capacity;
    private final List<Runnable> powerListeners = new ArrayList<>();
    private double stored;
    private double averageInjection;
    private double averageUsage;

    /**
     * Capacity is fixed at construction here, while AE2 takes it from the energy providers on the
     * grid, such as cells and controllers.
     */
    public EnergyService(double capacity) {
        this.capacity = capacity;
    }

    @Override
    public double extractAEPower(double amt, Actionable mode, PowerMultiplier usePowerMultiplier) {
        double extracted = Math.max(0, Math.min(usePowerMultiplier.multiply(amt), stored));
        if (mode == Actionable.MODULATE) {
            setStored(stored - extracted);
            averageUsage = (averageUsage * 9 + extracted) / 10;
        }
        return usePowerMultiplier.divide(extracted);
    }

    @Override
    public double injectPower(double amt, Actionable mode) {
        double accepted = Math.max(0, Math.min(amt, capacity - stored));
        if (mode == Actionable.MODULATE) {
            setStored(stored + accepted);
            averageInjection = (averageInjection * 9 + accepted) / 10;
        }
        return amt - accepted;
    }

    @Override
    public double getStoredPower() {
        return stored;
    }

    @Override
    public double getMaxStoredPower() {
        return capacity;
    }

    @Override
    public double getAvgPowerInjection() {
        return averageInjection;
    }

    @Override
    public double getAvgPowerUsage() {
        return averageUsage;
    }

    @Override
    public boolean isNetworkPowered() {
        return stored > 0;
    }

    private void setStored(double power) {
        boolean was = isNetworkPowered();
        stored = power;
        if (was != isNetworkPowered()) powerListeners.forEach(Runnable::run);
    }

    /** Stand-in only: told when the network gains or loses power. */
    public void addPowerListener(Runnable listener) {
        powerListeners.add(listener);
    }
}
