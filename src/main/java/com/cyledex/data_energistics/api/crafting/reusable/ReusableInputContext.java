package com.cyledex.data_energistics.api.crafting.reusable;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEKey;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * What a rule is asked about: one input of a pattern, and the recipe the pattern was encoded from when that is known.
 */
public record ReusableInputContext(IPatternDetails pattern, Optional<ResourceLocation> recipeId, AEKey input) {
}
