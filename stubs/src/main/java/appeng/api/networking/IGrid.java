// Stand-in for AE2's IGrid: a network of grid nodes and the services it offers them.
package appeng.api.networking;

import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    IEnergyService getEnergyService();

    IStorageService getStorageService();
}
