package com.cyledex.data_energistics.integration.ae.ae2.accessor.crafting;

/**
 * Read-only timing data for a native AE2 crafting calculation.
 */
public interface CraftingPlanTiming {

    /**
     * @return duration of the native crafting calculation in nanoseconds
     */
    long dataEnergistics$calculationNanos();

    /**
     * Writable variant used to record the calculation duration.
     */
    public interface Mutable extends CraftingPlanTiming {

        /**
         * Stores the measured duration in nanoseconds, read back through
         * dataEnergistics$calculationNanos.
         */
        void dataEnergistics$setCalculationNanos(long calculationNanos);
    }
}
