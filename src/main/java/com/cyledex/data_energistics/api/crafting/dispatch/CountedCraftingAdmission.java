package com.cyledex.data_energistics.api.crafting.dispatch;

/**
 * A counted batch of one pattern that a provider admitted for dispatch.
 */
public interface CountedCraftingAdmission {
}
