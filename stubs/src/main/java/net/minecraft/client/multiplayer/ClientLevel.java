// Stand-in for Minecraft's ClientLevel: the client's copy of a level, filled by what the server sends: the chunks it
// holds and the recipes it synced.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    /** The recipes the server synced; the stand-in server sends none, so it stays empty. */
    private final RecipeManager recipeManager = new RecipeManager(registryAccess());

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The players the client knows of in this level. */
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : getEntityList()) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
