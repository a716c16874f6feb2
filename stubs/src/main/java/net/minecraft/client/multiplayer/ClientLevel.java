// Stand-in for Minecraft's ClientLevel: the client's copy of a world: the chunks the server has sent it and the
// recipes it sent (none here).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final RecipeManager recipeManager = new RecipeManager(RegistryAccess.EMPTY);

    public ClientLevel() {
        this(Level.OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
