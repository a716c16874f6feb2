/*
 * Resolves an optional reusable-input rule from a context, with mayMatch as a cheap yes/no on the
 * pattern and recipe id.
 */
package com.cyledex.data_energistics.api.registry.reusable;

import appeng.api.crafting.IPatternDetails;

import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputContext;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputRule;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ReusableInputRules {
    /**
     * Cheap pathway domain check. Defaults to true.
     */
    default boolean mayMatch(IPatternDetails pattern, Optional<ResourceLocation> recipeId) {
        // resolve is the only abstract method, so a lambda supplies just resolve, and lambda
        // implementations always answer true here.
        return true;
    }

    Optional<ReusableInputRule> resolve(ReusableInputContext context);
}
