// Stand-in for AE2's Grid: a network's energy and ME storage, held in memory. The storage keeps any amount of any
// key; the energy is a store that powers the grid while it holds any. Nodes hear when power comes or goes.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.ArrayList;
import java.util.List;

public class Grid implements IGrid {
    private final List<GridNode> nodes = new ArrayList<>();
    private final KeyCounter stored = new KeyCounter();
    private double storedPower;

    private final MEStorage inventory = new MEStorage() {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (amount > 0 && mode == Actionable.MODULATE) {
                stored.add(what, amount);
            }
            return Math.max(amount, 0);
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long taken = Math.min(Math.max(amount, 0), stored.get(what));
            if (taken > 0 && mode == Actionable.MODULATE) {
                stored.remove(what, taken);
            }
            return taken;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            out.addAll(stored);
        }
    };

    private final IEnergyService energy = new IEnergyService() {
        @Override
        public double extractAEPower(double amount, Actionable mode, PowerMultiplier usePowerMultiplier) {
            double taken = Math.min(usePowerMultiplier.multiply(amount), storedPower);
            if (mode == Actionable.MODULATE && taken > 0) {
                setStoredPower(storedPower - taken);
            }
            return usePowerMultiplier.divide(taken);
        }

        @Override
        public double getStoredPower() {
            return storedPower;
        }

        @Override
        public double injectPower(double amount, Actionable mode) {
            if (mode == Actionable.MODULATE) {
                setStoredPower(storedPower + amount);
            }
            return 0;
        }

        @Override
        public boolean isNetworkPowered() {
            return storedPower > 0;
        }
    };

    private final IStorageService storage = () -> inventory;

    void add(GridNode node) {
        nodes.add(node);
    }

    void remove(GridNode node) {
        nodes.remove(node);
    }

    private void setStoredPower(double power) {
        boolean wasPowered = storedPower > 0;
        storedPower = power;
        if (wasPowered != storedPower > 0) {
            List.copyOf(nodes).forEach(node -> node.notifyState(IGridNodeListener.State.POWER));
        }
    }

    @Override
    public IEnergyService getEnergyService() {
        return energy;
    }

    @Override
    public IStorageService getStorageService() {
        return storage;
    }
}
