/*
 * Carries the player opening a pattern provider menu together with the providers involved, and
 * freezes the provider list when the record is built.
 */
package com.cyledex.data_energistics.api.registry.provider.callback;

import appeng.helpers.patternprovider.PatternContainer;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import net.minecraft.server.level.ServerPlayer;

public record PatternProviderMenuOpenContext(
        ServerPlayer player,
        ObjectList<PatternContainer> providers
) {
    public PatternProviderMenuOpenContext {
        // Copies the caller's list into an immutable list, so later changes to the argument never
        // reach this record.
        providers = new ObjectImmutableList<>(providers);
    }

    /**
     * Returns a fresh unmodifiable array-backed copy of the providers; each call allocates a new
     * list.
     */
    public ObjectList<PatternContainer> providersFast() {
        return ObjectLists.unmodifiable(
                new ObjectArrayList<>(providers)
        );
    }
}
