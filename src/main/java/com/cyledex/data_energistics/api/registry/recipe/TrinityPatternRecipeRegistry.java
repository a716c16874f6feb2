/*
 * A single-method sink for resolvers, so a lambda or method reference can serve as the registry.
 */
package com.cyledex.data_energistics.api.registry.recipe;

/**
 * Takes the resolvers of pattern recipe ids, one per call, asked later in registration order.
 */
@FunctionalInterface
public interface TrinityPatternRecipeRegistry {
    void register(TrinityPatternRecipeIdResolver resolver);
}
