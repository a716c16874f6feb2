package com.cyledex.data_energistics.common.crafting.trinity.dispatch.model;

/**
 * Handle of one published crafting provider: the publication scope (one per crafting service)
 * and the provider's serial within it. Ids are never reused within a scope.
 */
public record CraftingProviderId(long scope, long serial) {
}
