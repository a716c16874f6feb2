package com.cyledex.data_energistics.api.recipe.ingredient;

import net.minecraft.world.item.crafting.Ingredient;

/// One counted item requirement used by a machine recipe.
///
/// A requirement is an [Ingredient] plus the total amount to consume.
public interface CountedItemRequirement {
    Ingredient ingredient();

    /**
     * Total amount to consume. The matcher may split it across several matching stacks and slots.
     */
    int count();
}
