// Stand-in for Minecraft's ClientLevel: the client's copy of a level, filled by what the server sends: the chunks it
// holds and the recipes it synced.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    /** The recipes the server synced; the stand-in server sends none, so it stays empty. */
    private final RecipeManager recipeManager = new RecipeManager(registryAccess());

    private final List<Entity> entities = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Adds an entity the server sent. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    @Override
    protected List<Entity> getEntityList() {
        return entities;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    public List<AbstractClientPlayer> players() {
        // The list is built afresh from the entity list on every call, so adding to it changes
        // nothing in the level; Minecraft's level returns the list it keeps.
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }

    public @Nullable Player getPlayerByUUID(UUID uuid) {
        for (AbstractClientPlayer player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
