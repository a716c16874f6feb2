/*
 * Reusable input rule adapter for AllTheOres. `mayMatch` narrows the candidates to patterns whose
 * recipe ID is in the alltheores namespace, or whose recipe is unknown. `resolve` then marks as
 * reusable any alltheores item whose path ends in `_ore_hammer`. Because of that, patterns hold
 * the hammer and do not consume it.
 */
package com.cyledex.data_energistics.integration.technology.alltheores.reusable;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputContext;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputRule;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputRuleAdapter;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * AllTheOres' ore hammers crush ores in its crafting recipes and come back from each craft, so a pattern of those
 * recipes holds the hammer instead of consuming it.
 */
public final class AllTheOresReusableInputs implements ReusableInputRuleAdapter {
    /**
     * Used for three things: the adapter's ID, the recipe namespace filter, and the item namespace
     * check.
     */
    private static final String NAMESPACE = "alltheores";
    /**
     * A suffix match covers every hammer tier without listing them. For example, "iron_ore_hammer"
     * matches and "iron_hammer" does not.
     */
    private static final String HAMMER_SUFFIX = "_ore_hammer";

    @Override
    public ResourceLocation id() {
        return Data_Energistics.id(NAMESPACE);
    }

    /**
     * Only patterns of AllTheOres' own recipes, or of recipes that are not known.
     */
    @Override
    public boolean mayMatch(IPatternDetails pattern, Optional<ResourceLocation> recipeId) {
        // An unknown recipe is let through, so hammers in patterns without a recipe ID still get
        // checked.
        return recipeId.map(id -> id.getNamespace().equals(NAMESPACE)).orElse(true);
    }

    @Override
    public Optional<ReusableInputRule> resolve(ReusableInputContext context) {
        // All three conditions must hold. An item with the right suffix from another namespace
        // gives an empty result.
        return context.input() instanceof AEItemKey item
                && item.getId().getNamespace().equals(NAMESPACE)
                && item.getId().getPath().endsWith(HAMMER_SUFFIX)
                ? Optional.of(new ReusableInputRule(item))
                : Optional.empty();
    }
}
