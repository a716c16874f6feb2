package com.cyledex.data_energistics.common.crafting.trinity.dispatch.commit;

/**
 * What a provider prepared for a counted batch before it is committed: an admission or the reason there is none.
 */
public interface CountedCraftingPreparation {
}
