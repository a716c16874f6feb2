/*
 * Records one energy transaction's outcome: endpoint snapshots, planned, inserted and quarantined
 * FE, whether anything changed, and a failure text.
 */
package com.cyledex.data_energistics.common.blockentity.tower.network.energy;

import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointSnapshot;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

public record TowerEnergyTransactionResult(
        ObjectList<TowerEnergyEndpointSnapshot> snapshots,
        long plannedFe,
        long insertedFe,
        long quarantinedFe,
        boolean mutated,
        String failure
) {
    public TowerEnergyTransactionResult {
        // Inserted FE may not exceed planned FE; planned 100 with inserted 120 throws, while
        // quarantined FE has only a lower bound.
        if (plannedFe < 0L || insertedFe < 0L || insertedFe > plannedFe || quarantinedFe < 0L) {
            throw new IllegalArgumentException("Tower energy transaction counters are invalid");
        }
        // Copies the snapshot list into an immutable list so callers cannot alter reported
        // snapshots.
        snapshots = new ObjectImmutableList<>(snapshots);
    }
}
