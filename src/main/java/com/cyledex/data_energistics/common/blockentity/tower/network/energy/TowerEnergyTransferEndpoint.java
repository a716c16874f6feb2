/*
 * Describes an endpoint that can be frozen to a snapshot, simulated and then extracted from or
 * inserted into, with a separate call to publish mutations.
 */
package com.cyledex.data_energistics.common.blockentity.tower.network.energy;

import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointId;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointSnapshot;

public interface TowerEnergyTransferEndpoint {
    TowerEnergyEndpointId endpoint();

    TowerEnergyEndpointSnapshot freeze();

    long simulateExtraction(long maximum);

    /**
     * Defaults to 1, so any whole FE amount is a valid step unless an implementation overrides it.
     */
    default long extractionQuantum() {
        return 1L;
    }

    long extract(long amount);

    long compensateExtraction(long amount);

    long simulateInsertion(long maximum);

    /**
     * Same default of 1 as extraction, applied to insertion amounts.
     */
    default long insertionQuantum() {
        return 1L;
    }

    long insert(long amount);

    void publishMutation();

    String description();
}
