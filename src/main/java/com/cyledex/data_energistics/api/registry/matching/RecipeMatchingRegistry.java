/*
 * Null-marked sink that accepts RecipeMatchingRuleAdapter instances one at a time through
 * register.
 */
package com.cyledex.data_energistics.api.registry.matching;

import com.cyledex.data_energistics.api.crafting.matching.RecipeMatchingRuleAdapter;

import org.jspecify.annotations.NullMarked;

@NullMarked
public interface RecipeMatchingRegistry {
    void register(RecipeMatchingRuleAdapter adapter);
}
