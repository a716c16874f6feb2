package com.cyledex.data_energistics.integration.ae.ae2.accessor.patternprovider;

/**
 * Access to the pattern provider logic's pulse lock state.
 */
public interface PatternProviderLogicAccessor {
    /**
     * Forces the pulse lock open and reports the outcome as a boolean.
     */
    boolean dataEnergistics$forcePulseUnlock();
}
