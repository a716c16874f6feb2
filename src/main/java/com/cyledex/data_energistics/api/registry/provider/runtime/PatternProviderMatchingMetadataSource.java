package com.cyledex.data_energistics.api.registry.provider.runtime;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

/**
 * Maps a recipe id, possibly null, to its pattern provider matching metadata.
 */
public interface PatternProviderMatchingMetadataSource {
    /**
     * Returns the matching metadata for a recipe, whose id may be null.
     */
    PatternProviderMatchingMetadata matchingMetadata(@Nullable ResourceLocation recipeId);
}
