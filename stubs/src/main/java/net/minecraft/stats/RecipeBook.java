// Stand-in for Minecraft's RecipeBook: the recipes a player has unlocked, by id.
package net.minecraft.stats;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.Nullable;

public class RecipeBook {
    protected final Set<ResourceLocation> known = new HashSet<>();

    public void add(ResourceLocation recipe) {
        known.add(recipe);
    }

    public boolean contains(@Nullable RecipeHolder<?> recipe) {
        return recipe != null && known.contains(recipe.id());
    }

    public boolean contains(ResourceLocation recipe) {
        return known.contains(recipe);
    }
}
