/*
 * Wraps one recipe type id; two contexts are equal exactly when their ids are, because record
 * equality compares that single component.
 */
package com.cyledex.data_energistics.common.menu.patternencoding;

import net.minecraft.resources.ResourceLocation;

/**
 * The recipe type an encoded pattern was made for. Provider click statistics are kept and ranked
 * per context.
 */
public record PatternEncodingRankingContext(ResourceLocation recipeTypeId) {
    public static PatternEncodingRankingContext of(ResourceLocation recipeTypeId) {
        return new PatternEncodingRankingContext(recipeTypeId);
    }
}
