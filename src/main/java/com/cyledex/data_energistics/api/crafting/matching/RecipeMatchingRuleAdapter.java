package com.cyledex.data_energistics.api.crafting.matching;

/**
 * A plugin's rules for how the inputs of recipes it knows may be matched, registered through
 * {@code RecipeMatchingRegistry}.
 */
public interface RecipeMatchingRuleAdapter {
}
