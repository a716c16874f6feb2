package com.cyledex.data_energistics.common.trinity;

import appeng.api.ids.AEComponents;
import appeng.crafting.pattern.EncodedCraftingPattern;

import com.cyledex.data_energistics.api.registry.recipe.TrinityPatternRecipeIdResolver;
import com.cyledex.data_energistics.common.data.DEDataComponents;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Optional;

/**
 * The resolvers of pattern recipe ids that the mod brings itself.
 */
public final class TrinityPatternRecipeIdResolvers {
    /**
     * An AE2 crafting pattern names the crafting recipe it was encoded from.
     */
    public static final TrinityPatternRecipeIdResolver CRAFTING = pattern -> Optional
            .ofNullable(pattern.getDefinition().getReadOnlyStack().get(AEComponents.ENCODED_CRAFTING_PATTERN))
            .map(EncodedCraftingPattern::recipeId);

    /**
     * A processing pattern encoded from a recipe carries that recipe's id.
     */
    public static final TrinityPatternRecipeIdResolver PROCESSING = pattern -> Optional
            .ofNullable(pattern.getDefinition().getReadOnlyStack().get(DEDataComponents.PROCESSING_PATTERN_RECIPE_ID.get()));

    private TrinityPatternRecipeIdResolvers() {
    }

    public static Iterable<TrinityPatternRecipeIdResolver> builtIns() {
        return ObjectList.of(CRAFTING, PROCESSING);
    }
}
