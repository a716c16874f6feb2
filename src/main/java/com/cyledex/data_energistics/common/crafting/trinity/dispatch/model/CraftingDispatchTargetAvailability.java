package com.cyledex.data_energistics.common.crafting.trinity.dispatch.model;

/**
 * Whether the machines a provider pushes to can take a batch now.
 */
public interface CraftingDispatchTargetAvailability {
}
