/*
 * Captures what the provider list was ordered for, so the panel can tell when the encoded pattern
 * changed.
 */
package com.cyledex.data_energistics.client.gui.patternencoding.upload;

import com.cyledex.data_energistics.common.crafting.pattern.EncodedPatternRecipeReference;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/** The recipe type and recipe of the encoded pattern the provider list is ordered for. */
@NullMarked
public record PatternProviderSearchContext(@Nullable ResourceLocation recipeTypeId, @Nullable ResourceLocation recipeId) {
    public static PatternProviderSearchContext resolve(@Nullable EncodedPatternRecipeReference reference) {
        // A missing reference gives a context with both ids null.
        return reference == null ? new PatternProviderSearchContext(null, null)
                : new PatternProviderSearchContext(reference.recipeTypeId(), reference.recipeId());
    }

    /** Whether this is still the context of the pattern with this reference. */
    public boolean current(@Nullable EncodedPatternRecipeReference reference) {
        // Record equality compares both ids, so a change of recipe alone also makes the context
        // stale; a context built from null stays current for null.
        return Objects.equals(this, resolve(reference));
    }
}
