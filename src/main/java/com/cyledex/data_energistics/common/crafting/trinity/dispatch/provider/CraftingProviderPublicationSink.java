/*
 * Write side of crafting provider publication, taking a provider with its patterns in and taking
 * it out again by id.
 */
package com.cyledex.data_energistics.common.crafting.trinity.dispatch.provider;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;

import com.cyledex.data_energistics.common.crafting.trinity.dispatch.model.CraftingProviderId;

import it.unimi.dsi.fastutil.objects.ObjectList;

public interface CraftingProviderPublicationSink {
    /**
     * Returns a CraftingProviderId, the same type that unpublishing takes.
     */
    CraftingProviderId dataEnergistics$publishProvider(
            ICraftingProvider provider,
            ObjectList<IPatternDetails> patterns
    );

    void dataEnergistics$unpublishProvider(CraftingProviderId providerId);
}
