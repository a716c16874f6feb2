/*
 * Works on an IEnergyStorage adapter with long amounts: reads stored energy and capacity,
 * separately or together as one snapshot, checks whether it can receive or extract, inserts or
 * extracts with a simulate flag, rolls back an extraction and signals a storage change.
 */
package com.cyledex.data_energistics.common.blockentity.tower.energy.access;

import net.neoforged.neoforge.energy.IEnergyStorage;

public interface UnlimitedEnergyAccess {
    long UNAVAILABLE = Long.MIN_VALUE;

    long stored(IEnergyStorage adapter);

    long capacity(IEnergyStorage adapter);

    EnergySnapshot snapshot(IEnergyStorage adapter);

    boolean canReceive(IEnergyStorage adapter);

    boolean canExtract(IEnergyStorage adapter);

    long insert(IEnergyStorage adapter, long maxAmount, boolean simulate);

    long extract(IEnergyStorage adapter, long maxAmount, boolean simulate);

    long rollbackExtraction(IEnergyStorage adapter, long amount);

    void notifyStorageChanged(IEnergyStorage adapter);

    record EnergySnapshot(long stored, long capacity) {
    }
}
