// Stand-in for AE2's IGrid: a network of nodes, its services and its machines.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.ticking.ITickManager;

import java.util.Set;

public interface IGrid {
    IStorageService getStorageService();

    IEnergyService getEnergyService();

    ICraftingService getCraftingService();

    /** The grid's tick manager; a stand-in grid ticks no devices, so there is none to wake or alert. */
    default ITickManager getTickManager() {
        return new ITickManager() {
            @Override
            public boolean wakeDevice(IGridNode node) {
                return false;
            }

            @Override
            public boolean alertDevice(IGridNode node) {
                return false;
            }
        };
    }

    /** The classes of the machines on this grid (a grid of no machines by default). */
    default Iterable<Class<?>> getMachineClasses() {
        return Set.of();
    }

    /** The powered machines of this class on the grid. */
    default <T> Set<T> getActiveMachines(Class<T> machineClass) {
        // Always empty in this stub, unlike AE2, where the grid lists its active machines of that
        // class.
        return Set.of();
    }
}
