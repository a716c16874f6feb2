/*
 * A single static entry point the crafting plan uses to favourite a stack; every call reports
 * failure.
 */
package com.cyledex.data_energistics.client.crafting.tree.viewer;

import appeng.api.stacks.GenericStack;

/**
 * Hands crafting-plan ingredients to the recipe viewer the player uses (JEI or EMI).
 */
public final class CraftingPlanIngredientViewers {
    /**
     * Static helper only; never instantiated.
     */
    private CraftingPlanIngredientViewers() {
    }

    /**
     * Adds the stack to the active viewer's favourites; false when no viewer can take it. The JEI
     * and EMI bridges are not in this build, so no viewer can.
     */
    public static boolean favorite(GenericStack stack) {
        return false;
    }
}
