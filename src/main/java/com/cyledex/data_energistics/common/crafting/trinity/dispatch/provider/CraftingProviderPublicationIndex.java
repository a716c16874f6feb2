/*
 * Read side of crafting provider publication: looks up provider ids per pattern or in full,
 * reports scope and revision counters, and turns an id back into a live provider, or null.
 */
package com.cyledex.data_energistics.common.crafting.trinity.dispatch.provider;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;

import com.cyledex.data_energistics.common.crafting.trinity.dispatch.model.CraftingProviderId;

import it.unimi.dsi.fastutil.objects.ObjectList;

import org.jspecify.annotations.Nullable;

public interface CraftingProviderPublicationIndex {
    long publicationScope();

    long publicationRevision();

    /**
     * Unless an implementation overrides it, planning uses the publication revision unchanged.
     */
    default long planningRevision() {
        return this.publicationRevision();
    }

    ObjectList<CraftingProviderId> providerIdsFor(IPatternDetails pattern);

    ObjectList<CraftingProviderId> providerIds();

    @Nullable
    ICraftingProvider resolveLiveProvider(CraftingProviderId providerId);
}
