package com.cyledex.data_energistics.api.registry.recipe;

import appeng.api.crafting.IPatternDetails;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Tells the id of the recipe an AE2 pattern was encoded from; the registered resolvers are asked in order and the
 * first answer counts.
 */
@FunctionalInterface
public interface TrinityPatternRecipeIdResolver {
    /**
     * Empty when this resolver does not know the pattern.
     */
    Optional<ResourceLocation> resolve(IPatternDetails pattern);
}
