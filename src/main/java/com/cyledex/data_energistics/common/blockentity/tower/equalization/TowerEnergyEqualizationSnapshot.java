/*
 * Holds the endpoint snapshots handed to an equalizer, keeps them as an immutable list and rejects
 * any list where two entries share an endpoint identity.
 */
package com.cyledex.data_energistics.common.blockentity.tower.equalization;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

/**
 * Immutable equalization snapshot whose endpoint identities must be unique.
 */
public record TowerEnergyEqualizationSnapshot(ObjectList<TowerEnergyEndpointSnapshot> endpoints) {
    public TowerEnergyEqualizationSnapshot {
        // Reassigning the parameter makes the immutable list the stored component, so the
        // endpoints cannot be changed through the record.
        endpoints = new ObjectImmutableList<>(endpoints);
        ObjectSet<TowerEnergyEndpointId> identities = new ObjectOpenHashSet<>();
        for (TowerEnergyEndpointSnapshot endpoint : endpoints) {
            // Set add returns false for an identity already seen, so endpoints A, B, A fail on the
            // third entry; duplicates are judged by the identity type's equals and hashCode.
            if (!identities.add(endpoint.endpoint())) {
                throw new IllegalArgumentException(
                        "Endpoint snapshot contains a duplicate identity: " + endpoint.endpoint());
            }
        }
    }
}
