/*
 * Lets dispatch code ask a pattern provider to prepare a counted batch of one pattern. The caller
 * supplies input counters, a requested unit count and a callback that runs on rejection.
 */
package com.cyledex.data_energistics.integration.ae.ae2.accessor.patternprovider;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

import com.cyledex.data_energistics.api.crafting.dispatch.CountedCraftingAdmission;
import com.cyledex.data_energistics.common.crafting.trinity.dispatch.commit.CountedCraftingPreparation;
import com.cyledex.data_energistics.common.crafting.trinity.dispatch.model.CraftingDispatchTargetAvailability;

import org.jspecify.annotations.Nullable;

/**
 * Prepares counted pattern batches on a Pattern Provider.
 */
public interface PatternProviderBatchBridge {
    /**
     * This variant returns an admission directly, may return null, and takes no target
     * availability.
     */
    @Nullable
    CountedCraftingAdmission dataEnergistics$prepareStandardBatch(IPatternDetails pattern, KeyCounter[] inputs,
                                                                 long requestedUnits, Runnable rejectedCallback);

    /**
     * This variant also takes target availability and returns a non-null preparation object
     * instead of null.
     */
    CountedCraftingPreparation dataEnergistics$prepareStandardBatch(IPatternDetails pattern, KeyCounter[] inputs,
                                                                    long requestedUnits, Runnable rejectedCallback, CraftingDispatchTargetAvailability availability);

    /**
     * Works like the variant above, but also takes a bound pattern alongside the pattern being
     * prepared.
     */
    CountedCraftingPreparation dataEnergistics$prepareStandardBoundInputBatch(IPatternDetails pattern, IPatternDetails boundPattern,
                                                                              KeyCounter[] inputs,
                                                                              long requestedUnits, Runnable rejectedCallback, CraftingDispatchTargetAvailability availability);
}
