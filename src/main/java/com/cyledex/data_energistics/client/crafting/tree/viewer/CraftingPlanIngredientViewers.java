package com.cyledex.data_energistics.client.crafting.tree.viewer;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.integration.MOD;

/**
 * Hands crafting-plan ingredients to the recipe viewer the player uses (JEI or EMI).
 */
public final class CraftingPlanIngredientViewers {
    private CraftingPlanIngredientViewers() {
    }

    /**
     * Adds the stack to the active viewer's favourites. False when no viewer is present, or the
     * viewer cannot take it.
     */
    public static boolean favorite(GenericStack stack) {
        if (!MOD.JEI.isLoaded() && !MOD.EMI.isLoaded()) return false;
        // The viewers' bridges live with their integrations, which are not in this build.
        return false;
    }
}
