// Stand-in for Astral Sorcery's ActiveSimpleAltarRecipe: an altar craft under way, with its recipe, crafting player
// and the ticks it has run.
package hellfirepvp.astralsorcery.common.recipe.altar;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class ActiveSimpleAltarRecipe {
    private final RecipeHolder<AltarRecipe> recipe;
    private final UUID crafter;
    private int ticks;

    public ActiveSimpleAltarRecipe(RecipeHolder<AltarRecipe> recipe, UUID crafter) {
        this.recipe = recipe;
        this.crafter = crafter;
    }

    public ResourceLocation getRecipeId() {
        return recipe.id();
    }

    public RecipeHolder<AltarRecipe> getRecipe() {
        return recipe;
    }

    public UUID getPlayerCraftingUUID() {
        return crafter;
    }

    /** Counts a tick; true once the recipe's time is up. */
    public boolean tick() {
        return ++ticks >= recipe.value().getDuration();
    }
}
