/*
 * Adds a batch of research materials to the ingredient viewer's favorites and reports the result
 * to the player in chat.
 */
package com.cyledex.data_energistics.client.crafting.research;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.client.crafting.tree.viewer.CraftingPlanIngredientViewers;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class ResearchMaterialFavorites {

    private ResearchMaterialFavorites() {
    }

    public static void receive(Iterable<GenericStack> materials, Player player) {
        int added = 0;
        int unavailable = 0;
        for (GenericStack stack : materials) {
            // favorite reports whether the stack could be added, so each stack counts toward
            // exactly one of the two totals.
            if (CraftingPlanIngredientViewers.favorite(stack)) {
                added++;
            } else {
                unavailable++;
            }
        }
        // Each summary is sent only when its count is nonzero, so an empty batch sends no message.
        // The false argument shows the message in chat rather than on the action bar.
        if (added > 0) {
            player.displayClientMessage(Component.translatable(
                            "research.data_energistics.material_favorites_added",
                            added),
                    false);
        }
        if (unavailable > 0) {
            player.displayClientMessage(Component.translatable(
                            "research.data_energistics.material_favorites_unavailable",
                            unavailable),
                    false);
        }
    }
}
