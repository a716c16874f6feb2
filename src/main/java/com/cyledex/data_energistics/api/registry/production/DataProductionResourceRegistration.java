/*
 * Record pairing a data-production resource id with an AE key, and rejecting nulls when it is
 * built.
 */
package com.cyledex.data_energistics.api.registry.production;

import appeng.api.stacks.AEKey;

import net.minecraft.resources.ResourceLocation;

/**
 * Public data-production resource declaration.
 */
public record DataProductionResourceRegistration(
        ResourceLocation id,
        AEKey key
) {
    /**
     * The compact constructor throws IllegalArgumentException when either component is null, so no
     * instance ever holds a null id or key.
     */
    public DataProductionResourceRegistration {
        if (id == null || key == null) {
            throw new IllegalArgumentException(
                    "Data-production resource id and key are required"
            );
        }
    }
}
