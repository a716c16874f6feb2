// Stand-in for Minecraft's ClientLevel: the client's copy of a world, with the recipes the server sent (none here).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RecipeManager recipeManager = new RecipeManager(RegistryAccess.EMPTY);

    public ClientLevel() {
        super(Level.OVERWORLD, true);
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
