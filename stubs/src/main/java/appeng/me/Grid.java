// Stand-in for AE2's grid: a small in-memory ME network whose storage holds up to a number of units (all keys
// together) and whose energy service stores up to a number of AE. A program creates one and hands it to the nodes
// that join it.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.me.service.EnergyService;
import appeng.me.service.StorageService;

public class Grid implements IGrid {
    private final StorageService storage;
    private final EnergyService energy;

    public Grid(long storageCapacity, double energyCapacity) {
        this.storage = new StorageService(storageCapacity);
        this.energy = new EnergyService(energyCapacity);
    }

    @Override
    public StorageService getStorageService() {
        return storage;
    }

    @Override
    public EnergyService getEnergyService() {
        return energy;
    }
}
