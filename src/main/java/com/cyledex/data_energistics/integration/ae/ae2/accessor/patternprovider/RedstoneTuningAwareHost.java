package com.cyledex.data_energistics.integration.ae.ae2.accessor.patternprovider;

/**
 * A pattern provider host that can take the redstone tuning card.
 */
public interface RedstoneTuningAwareHost {
}
