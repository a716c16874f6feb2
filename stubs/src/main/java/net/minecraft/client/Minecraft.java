// Stand-in for Minecraft's client singleton: options, window, mouse, the open screen and the local player. It opens
// no window and runs no game loop; a job sets screen and player as the game would.
package net.minecraft.client;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.model.ModelManager;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

import java.util.concurrent.CompletableFuture;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final ModelManager modelManager = new ModelManager();
    public @Nullable Screen screen;
    public @Nullable LocalPlayer player;
    /** The level the client shows; a job sets it as joining a world would. */
    public @Nullable ClientLevel level;
    /** What the crosshair is on; a job sets it as the game's pick each frame would. */
    public @Nullable HitResult hitResult;
    private boolean windowActive = true;
    /** The local game mode and the connection, set while the client plays in a world (a job sets them). */
    public @Nullable MultiPlayerGameMode gameMode;
    private @Nullable ClientPacketListener connection;
    private boolean paused;
    public final Gui gui = new Gui();
    private final Window window = new Window();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    /** No frame is drawn between ticks, so a frame's partial tick is always 0. */
    private final DeltaTracker timer = runsNormally -> 0.0F;
    private final SoundManager soundManager = new SoundManager();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final ItemColors itemColors = new ItemColors();

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** The connection of the player in a world, or null out of one. */
    public @Nullable ClientPacketListener getConnection() {
        return connection != null ? connection : player == null ? null : player.connection;
    }

    /** Stand-in only: joins (or, with null, leaves) a server as logging in would. */
    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public void setWindowActive(boolean windowActive) {
        this.windowActive = windowActive;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Runs every client reload listener, as a resource-pack change or F3+T does. */
    public CompletableFuture<Void> reloadResourcePacks() {
        return resourceManager.reload();
    }

    public Window getWindow() {
        return window;
    }

    /** Opening a screen releases every held key mapping, as the game does. */
    /** Runs the task on the client thread; the stand-in's client has only this thread, so it runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    public void setScreen(@Nullable Screen screen) {
        if (screen != null) KeyMapping.releaseAll();
        this.screen = screen;
    }
}
