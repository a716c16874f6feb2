package com.cyledex.data_energistics.common.blockentity.tower.equalization;

/**
 * Builds an equalization plan from a snapshot.
 */
public interface TowerEnergyEqualizer {
    /**
     * Receives one immutable snapshot whose endpoint ids are already unique.
     */
    TowerEnergyEqualizationPlan plan(TowerEnergyEqualizationSnapshot snapshot);
}
