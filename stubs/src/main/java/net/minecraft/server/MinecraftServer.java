// Stand-in for Minecraft's MinecraftServer: the overworld, players, scoreboard and tick counter of
// one server, run on the thread that created it, which it announces to ServerLifecycleHooks as a starting server
// does. No network, no world generation; a test or the
// stand-in start drives its ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jspecify.annotations.Nullable;

public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipeManager = new RecipeManager(registryAccess());
    private int tickCount;

    /** A server whose overworld keeps its saved data under worldFolder/data. */
    public MinecraftServer(Path worldFolder) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new DimensionDataStorage(worldFolder.resolve("data"), registryAccess())));
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    private boolean pvp = true;

    /** The stand-in's worlds are not hardcore. */
    public boolean isHardcore() {
        return false;
    }

    public boolean isPvpAllowed() {
        return pvp;
    }

    public void setPvpAllowed(boolean pvp) {
        this.pvp = pvp;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public RegistryAccess registryAccess() {
        // Always empty here, so lookups through it find nothing; Minecraft's holds the built-in
        // and data-pack registries.
        return RegistryAccess.EMPTY;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    public @Nullable GameProfileCache getProfileCache() {
        return profileCache;
    }

    /** One server tick: the Pre event, every level's tick, then the Post event. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Unlike Minecraft, this tick does no periodic autosave and ticks no network connections.
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        levels.values().forEach(level -> {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
        });
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /**
     * Reloads the server's data from the given packs, done here at once on this thread: the recipe manager, then the
     * listeners the mods add through AddReloadListenerEvent. (Minecraft takes the ids of the packs to enable.)
     */
    public void reloadResources(ResourceManager resources) {
        AddReloadListenerEvent event = new AddReloadListenerEvent(registryAccess());
        NeoForge.EVENT_BUS.post(event);
        List<PreparableReloadListener> listeners = new ArrayList<>();
        listeners.add(recipeManager);
        listeners.addAll(event.getListeners());
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T value) {
                return CompletableFuture.completedFuture(value);
            }
        };
        for (PreparableReloadListener listener : listeners) {
            listener.reload(barrier, resources, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, Runnable::run, Runnable::run).join();
        }
    }

    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        // Only each level's saved data is written, and the result is always true; Minecraft also
        // saves players and chunks and reports failure.
        levels.values().forEach(level -> level.getDataStorage().save());
        return true;
    }

    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        saveEverything(true, true, true);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.handleServerStopped(this);
    }
}
