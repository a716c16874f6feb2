// Stand-in for Minecraft's ClientLevel: the client's copy of a level, filled by what the server sends.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** The recipes the server synced; the stand-in server sends none, so it stays empty. */
    private final RecipeManager recipeManager = new RecipeManager(registryAccess());

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
