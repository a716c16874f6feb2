/*
 * Identifies one supplied resource by its id.
 */
package com.cyledex.data_energistics.api.registry.digitalsupply;

import net.minecraft.resources.ResourceLocation;

/**
 * One resource an adapter supplies, found by its id.
 */
public interface DigitalSupplyResourceDefinition {
    /**
     * The key the resource is found by.
     */
    ResourceLocation id();
}
