package com.cyledex.data_energistics.integration.ae.ae2.accessor.patternprovider;

/**
 * Exposes the menu-side redstone tuning mode and feature availability.
 */
public interface PatternProviderMenuAccessor {
    boolean dataEnergistics$hasRedstoneTuningCard();

    int dataEnergistics$getRedstoneTuningMode();

    void dataEnergistics$setRedstoneTuningMode(int mode);

    /**
     * Does nothing by default; implementations override it to refresh the button.
     */
    default void dataEnergistics$syncRedstoneTuningButton() {
    }
}
