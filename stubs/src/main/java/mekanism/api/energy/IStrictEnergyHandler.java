// Stand-in for Mekanism's IStrictEnergyHandler: energy containers holding joules, as long amounts.
package mekanism.api.energy;

import mekanism.api.Action;

public interface IStrictEnergyHandler {
    int getEnergyContainerCount();

    long getEnergy(int container);

    long getMaxEnergy(int container);

    /** Returns the energy that could not be inserted. */
    long insertEnergy(long amount, Action action);

    /** Returns the energy extracted. */
    long extractEnergy(long amount, Action action);
}
