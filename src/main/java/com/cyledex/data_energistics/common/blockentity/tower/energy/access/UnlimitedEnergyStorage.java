package com.cyledex.data_energistics.common.blockentity.tower.energy.access;

import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Energy storage that also exposes its stored energy and capacity as long values.
 */
public interface UnlimitedEnergyStorage extends IEnergyStorage {
    /**
     * Long counterparts of the int getters in IEnergyStorage, for amounts beyond int range.
     */
    long getStoredEnergyLong();

    long getEnergyCapacityLong();

    void setStoredEnergyLong(long energy);

    void onUnlimitedEnergyChanged();
}
