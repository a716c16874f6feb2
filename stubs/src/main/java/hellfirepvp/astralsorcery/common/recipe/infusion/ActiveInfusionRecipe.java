// Stand-in for Astral Sorcery's ActiveInfusionRecipe: an infusion under way and the ticks it has run.
package hellfirepvp.astralsorcery.common.recipe.infusion;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class ActiveInfusionRecipe {
    private final RecipeHolder<InfusionRecipe> recipe;
    private int ticks;

    public ActiveInfusionRecipe(RecipeHolder<InfusionRecipe> recipe) {
        this.recipe = recipe;
    }

    public ResourceLocation getRecipeId() {
        return recipe.id();
    }

    public RecipeHolder<InfusionRecipe> getRecipe() {
        return recipe;
    }

    /** Counts a tick; true once the recipe's time is up. */
    public boolean tick() {
        return ++ticks >= recipe.value().getDuration();
    }
}
