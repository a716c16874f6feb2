package com.cyledex.data_energistics.common.blockentity.tower.energy;

import appeng.blockentity.grid.AENetworkedBlockEntity;

import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Package-private, so only types in this package can implement it.
 */
interface TowerGridEnergyAccess {
    long extract(AENetworkedBlockEntity blockEntity, long amount, boolean simulate);

    long restore(AENetworkedBlockEntity blockEntity, long amount);

    /**
     * Whether this target keeps its own network-storage accounting. Defaults to false.
     */
    default boolean isSelfPersistingNetworkStorage(IEnergyStorage adapter) {
        // Targets that keep their own network-storage accounting override this to return true.
        return false;
    }
}
