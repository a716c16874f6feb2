// Stand-in for Minecraft's ServerRecipeBook: a server player's unlocked recipes (nothing is sent to a client).
package net.minecraft.stats;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ServerRecipeBook extends RecipeBook {
    /** Unlocks the recipes; answers how many were new. */
    public int addRecipes(Collection<RecipeHolder<?>> recipes, ServerPlayer player) {
        int added = 0;
        for (var recipe : recipes) {
            if (known.add(recipe.id())) added++;
        }
        return added;
    }
}
