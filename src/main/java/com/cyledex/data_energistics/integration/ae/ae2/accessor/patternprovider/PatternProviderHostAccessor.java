package com.cyledex.data_energistics.integration.ae.ae2.accessor.patternprovider;

import appeng.api.upgrades.IUpgradeInventory;

/**
 * Gives access to a Pattern Provider host's redstone tuning upgrade inventory.
 */
public interface PatternProviderHostAccessor extends RedstoneTuningAwareHost {
    /**
     * Separate upgrade inventory that holds the redstone tuning card.
     */
    IUpgradeInventory dataEnergistics$getRedstoneTuningUpgrades();
}
