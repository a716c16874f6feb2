/*
 * Keeps a global list of key mappings indexed by creation order. Every client tick it polls each
 * mapping, tells client listeners about changes and sends the changed ids to the server, where
 * serverActivate runs the global listeners. Separate event handlers pass presses in open screens
 * to screen listeners and let a mapping capture a press away from the game's other mappings. The
 * client KeyMapping is built lazily through a factory, so common code never names a client class
 * directly. Only mappings created before RegisterKeyMappingsEvent are registered with the game.
 */
package com.cyledex.data_energistics.util.input;

import com.cyledex.data_energistics.common.network.packets.input.KeyStatePayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import it.unimi.dsi.fastutil.ints.Int2BooleanMap;
import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A key whose down and up changes the client sends to the server, where the global listeners run
 * for that player. It either wraps one of the game's own mappings or owns a configurable chord.
 * Sync ids follow creation order, so both sides must create the same mappings in the same order,
 * which SyncedKeyMappings does.
 */
public final class SyncedKeyMapping {
    /**
     * Category given to every chord this class builds, grouping the mod's keys together in the
     * controls screen.
     */
    private static final String CATEGORY = "key.categories.data_energistics";
    /**
     * KeyStatePayload refuses more changes than this, so larger batches are split.
     */
    private static final int MAX_BATCH = 256;
    /**
     * Indexed by sync id. Mappings are only ever appended.
     */
    private static final ObjectList<SyncedKeyMapping> MAPPINGS = new ObjectArrayList<>();

    /**
     * The list index at creation, which is the only identity shared by client and server, so it
     * never changes.
     */
    private final int syncId;
    /**
     * True for mappings this mod owns, which must be registered with the game.
     */
    private final boolean custom;
    /**
     * Builds the client mapping from the legacy name. Called only on the client, so the server
     * never loads client classes; typed Object so that linking the factory lambdas needs no client
     * class either.
     */
    private final Function<@Nullable String, Object> factory;
    /**
     * The listener lists are filled during setup and read every tick without the lock used for
     * MAPPINGS.
     */
    private final ObjectList<KeyPressedListener> globalListeners = new ObjectArrayList<>();
    private final ObjectList<ClientKeyListener> clientListeners = new ObjectArrayList<>();
    private final ObjectList<ScreenKeyListener> screenListeners = new ObjectArrayList<>();
    private final ObjectList<Consumer<Minecraft>> clientTickListeners = new ObjectArrayList<>();
    /**
     * Null means this mapping never captures; a later captureInputWhen call replaces the earlier
     * condition.
     */
    private @Nullable Predicate<Minecraft> captureCondition;
    /**
     * Handed to the factory on the first build, and to an already built chord directly by
     * migrateFrom.
     */
    private @Nullable String legacyName;
    /**
     * Built on first client use by keyMapping(), and stays null on the server.
     */
    private @Nullable KeyMapping keyMapping;
    /**
     * The state as of the last client tick, which is what listeners and the server were told.
     */
    private boolean down;
    /**
     * Held through a captured press, which the game itself never saw.
     */
    private boolean capturedDown;

    private SyncedKeyMapping(boolean custom, Function<@Nullable String, Object> factory) {
        this.custom = custom;
        this.factory = factory;
        // Reading the size and appending happen under one lock, so two mappings created at once
        // cannot share an id.
        synchronized (MAPPINGS) {
            this.syncId = MAPPINGS.size();
            MAPPINGS.add(this);
        }
    }

    /**
     * Wraps one of the game's mappings. The outer supplier runs only on the client, on first use.
     */
    public static SyncedKeyMapping createFromMC(Supplier<Supplier<KeyMapping>> mapping) {
        // The legacy name is ignored, since the game's own mapping keeps its saved name.
        return new SyncedKeyMapping(false, legacyName -> mapping.get().get());
    }

    /**
     * A keyboard chord in the mod's category; a keyCode of -1 starts unbound.
     */
    public static SyncedKeyMapping createConfigurable(String name, IKeyConflictContext context, int keyCode) {
        // The factory only runs on the client, so Chords and KeyChordMapping are never loaded on
        // the server.
        return new SyncedKeyMapping(true, legacyName -> Chords.create(name, context, false, keyCode, 0, legacyName));
    }

    /**
     * A mouse button chord in the mod's category. Parameter modifiers holds KeyChordModifiers bits.
     */
    public static SyncedKeyMapping createMouse(String name, IKeyConflictContext context, int button, int modifiers) {
        // Same as a keyboard chord except the mouse flag and the modifier bits, which only this
        // factory passes.
        return new SyncedKeyMapping(true, legacyName -> Chords.create(name, context, true, button, modifiers, legacyName));
    }

    /**
     * Null for an id no mapping has, which a client may send.
     */
    public static @Nullable SyncedKeyMapping getFromSyncId(int syncId) {
        synchronized (MAPPINGS) {
            // The bounds check and the get run under the same lock, so they see the same size.
            return syncId >= 0 && syncId < MAPPINGS.size() ? MAPPINGS.get(syncId) : null;
        }
    }

    /**
     * Registers every mod-owned mapping with the game; the game's own mappings are already
     * registered. The mod's constructor has created every constant through SyncedKeyMappings.init.
     */
    @OnlyIn(Dist.CLIENT)
    public static void onRegisterKeyBinds(RegisterKeyMappingsEvent event) {
        // keyMapping() builds each custom chord here through its factory, so a migrateFrom call
        // made before this point is already applied.
        for (var mapping : snapshot()) {
            if (mapping.custom) event.register(mapping.keyMapping());
        }
    }

    /**
     * Saved options under this name are read when none exist under the current one.
     */
    public SyncedKeyMapping migrateFrom(String legacyName) {
        this.legacyName = legacyName;
        // Usually nothing is built yet and the factory applies the name; the null check keeps the
        // server from touching the client-only chord class.
        if (keyMapping != null && keyMapping instanceof KeyChordMapping chord) chord.setLegacyName(legacyName);
        return this;
    }

    /**
     * Runs on the server for each change. The same listeners should be registered on both sides,
     * through SyncedKeyMappingEvent.
     */
    public SyncedKeyMapping registerGlobalListener(KeyPressedListener listener) {
        // Registration order is the order in which serverActivate calls the listeners.
        globalListeners.add(listener);
        return this;
    }

    /**
     * Runs on the client for each change, during the client tick that noticed it.
     */
    @OnlyIn(Dist.CLIENT)
    public SyncedKeyMapping registerClientListener(ClientKeyListener listener) {
        clientListeners.add(listener);
        return this;
    }

    /**
     * Runs for presses while a screen is open. Listeners are asked in order until one returns
     * true, which consumes the press.
     */
    @OnlyIn(Dist.CLIENT)
    public SyncedKeyMapping registerScreenListener(ScreenKeyListener listener) {
        screenListeners.add(listener);
        return this;
    }

    /**
     * Runs every client tick, after the changes of that tick were delivered.
     */
    @OnlyIn(Dist.CLIENT)
    public SyncedKeyMapping registerClientTickListener(Consumer<Minecraft> listener) {
        clientTickListeners.add(listener);
        return this;
    }

    /**
     * While the condition holds, a press of this mapping is kept from the game's other mappings
     * until its release. Mouse presses are also kept from the open screen.
     */
    @OnlyIn(Dist.CLIENT)
    public SyncedKeyMapping captureInputWhen(Predicate<Minecraft> condition) {
        // Only the latest condition is kept.
        this.captureCondition = condition;
        return this;
    }

    /**
     * Listeners run in registration order and receive this mapping, so one listener can serve
     * several mappings.
     */
    public void serverActivate(boolean down, ServerPlayer player) {
        for (var listener : globalListeners) {
            listener.onKeyPressed(player, this, down);
        }
    }

    /**
     * The state as of the last client tick.
     */
    @OnlyIn(Dist.CLIENT)
    public boolean isKeyDown() {
        // Reads false outside a world, since onClientTick forces every mapping up there.
        return down;
    }

    @OnlyIn(Dist.CLIENT)
    public boolean isActiveAndMatches(InputConstants.Key key) {
        // Builds the client mapping on first use if needed.
        return keyMapping().isActiveAndMatches(key);
    }

    @OnlyIn(Dist.CLIENT)
    public Component getTranslatedKeyMessage() {
        return keyMapping().getTranslatedKeyMessage();
    }

    @OnlyIn(Dist.CLIENT)
    private KeyMapping keyMapping() {
        var mapping = keyMapping;
        if (mapping == null) {
            // The cast is needed because the factory is typed Object to keep client classes out of
            // common linking.
            mapping = (KeyMapping) factory.apply(legacyName);
            keyMapping = mapping;
        }
        return mapping;
    }

    private static ObjectList<SyncedKeyMapping> snapshot() {
        synchronized (MAPPINGS) {
            // The copy lets callers loop without holding the lock and without seeing mappings
            // appended mid-loop.
            return new ObjectArrayList<>(MAPPINGS);
        }
    }

    /**
     * Delivers the tick's changes to client listeners and sends them to the server in one payload.
     * Outside a world every mapping reads as up and nothing is sent.
     */
    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        var minecraft = Minecraft.getInstance();
        // A null player means no world is loaded, and then every mapping is computed as up.
        var inWorld = minecraft.player != null;
        var mappings = snapshot();
        // Keyed by sync id, so each mapping appears at most once per tick.
        Int2BooleanMap changes = new Int2BooleanOpenHashMap();
        for (var mapping : mappings) {
            // A captured press counts as down even though onKey kept the game's own mapping up.
            var down = inWorld && (mapping.capturedDown || mapping.keyMapping().isDown());
            // Only transitions are recorded, so a key held for many ticks is sent once on press
            // and once on release.
            if (down == mapping.down) continue;
            // Updated before the client listeners run, so isKeyDown inside a listener already
            // shows the new state.
            mapping.down = down;
            changes.put(mapping.syncId, down);
            for (var listener : mapping.clientListeners) {
                listener.onKeyPressed(minecraft, mapping, down);
            }
        }
        // When leaving a world, states drop to up without telling the server, since inWorld is
        // false.
        if (inWorld && !changes.isEmpty()) send(changes);
        // Tick listeners run after every mapping was updated, so they see all of this tick's new
        // states.
        for (var mapping : mappings) {
            for (var listener : mapping.clientTickListeners) {
                listener.accept(minecraft);
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static void send(Int2BooleanMap changes) {
        // Collects entries in map order into batches of at most MAX_BATCH.
        Int2BooleanMap batch = new Int2BooleanOpenHashMap();
        for (var entry : changes.int2BooleanEntrySet()) {
            batch.put(entry.getIntKey(), entry.getBooleanValue());
            if (batch.size() == MAX_BATCH) {
                PacketDistributor.sendToServer(new KeyStatePayload(batch));
                batch.clear();
            }
        }
        // Sends the remainder; no empty payload goes out when the count is an exact multiple of
        // MAX_BATCH.
        if (!batch.isEmpty()) PacketDistributor.sendToServer(new KeyStatePayload(batch));
    }

    /**
     * Runs after the screen left the key unhandled, so typing into a focused text field does not
     * trigger a mapping.
     */
    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void onScreenKeyPressed(ScreenEvent.KeyPressed.Post event) {
        var minecraft = Minecraft.getInstance();
        // Same scaling for both axes: a 1920 pixel wide window with a GUI-scaled width of 960
        // turns a cursor at 800 into 400.
        var window = minecraft.getWindow();
        // The cursor is kept in window pixels, while screens work in GUI-scaled coordinates.
        var mouseX = minecraft.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth();
        var mouseY = minecraft.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight();
        // Built from both the key code and the scan code, which is the key form isActiveAndMatches
        // compares against.
        var key = InputConstants.getKey(event.getKeyCode(), event.getScanCode());
        // Cancelling reports the press as handled once a screen listener consumed it.
        if (dispatchScreen(event.getScreen(), key, mouseX, mouseY)) event.setCanceled(true);
    }

    /**
     * Runs before the screen, since screens consume most clicks themselves.
     */
    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void onScreenMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        // Mouse buttons become MOUSE-type keys by button number, the same type Chords.create gives
        // mouse chords.
        var key = InputConstants.Type.MOUSE.getOrCreate(event.getButton());
        if (dispatchScreen(event.getScreen(), key, event.getMouseX(), event.getMouseY())) event.setCanceled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static boolean dispatchScreen(Screen screen, InputConstants.Key key, double mouseX, double mouseY) {
        for (var mapping : snapshot()) {
            // Mappings without screen listeners or whose key does not match are skipped; the first
            // listener that consumes ends the search, so later mappings are never asked.
            if (mapping.screenListeners.isEmpty() || !mapping.isActiveAndMatches(key)) continue;
            for (var listener : mapping.screenListeners) {
                if (listener.onKeyPressed(screen, mapping, mouseX, mouseY)) return true;
            }
        }
        return false;
    }

    /**
     * A captured button press or release never reaches the game or the open screen.
     */
    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // captureOwner also sets or clears capturedDown, so this call both decides the capture and
        // records it.
        if (captureOwner(InputConstants.Type.MOUSE.getOrCreate(event.getButton()), event.getAction()) != null) {
            event.setCanceled(true);
        }
    }

    /**
     * Key events come after the game has handled them, so a captured key is taken back from the
     * game's other mappings instead.
     */
    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        var key = InputConstants.getKey(event.getKey(), event.getScanCode());
        // Null means no mapping captures this event, which then leaves the game's mappings alone.
        var owner = captureOwner(key, event.getAction());
        if (owner == null) return;
        for (var other : Minecraft.getInstance().options.keyMappings) {
            // Compares keys only, so every other mapping on the same key is released, whatever its
            // modifiers or context.
            if (other != owner.keyMapping && other.getKey().equals(key)) {
                other.setDown(false);
                // Drains clicks queued by this press, so the other mapping does not act on it.
                while (other.consumeClick()) {
                }
            }
        }
    }

    /**
     * The mapping that takes this event: on press the first whose condition holds, on repeat or
     * release the one holding the key through a captured press.
     */
    @OnlyIn(Dist.CLIENT)
    private static @Nullable SyncedKeyMapping captureOwner(InputConstants.Key key, int action) {
        var minecraft = Minecraft.getInstance();
        for (var mapping : snapshot()) {
            // A press goes to the first mapping in creation order whose key and condition match;
            // later mappings never see that press.
            if (action == GLFW.GLFW_PRESS) {
                var condition = mapping.captureCondition;
                // The condition is tested last, so it only runs for mappings bound to this key.
                if (condition != null && mapping.isActiveAndMatches(key) && condition.test(minecraft)) {
                    mapping.capturedDown = true;
                    return mapping;
                }
            } else if (mapping.capturedDown && mapping.keyMapping().getKey().equals(key)) {
                // Repeats keep the capture and only a release ends it; release matches the raw key
                // rather than isActiveAndMatches, so it still ends the capture after the context
                // has changed.
                if (action == GLFW.GLFW_RELEASE) mapping.capturedDown = false;
                return mapping;
            }
        }
        // No mapping captures, so the event goes on as usual.
        return null;
    }

    /**
     * Builds chords apart from the common code, so only the client loads KeyChordMapping.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class Chords {
        private Chords() {
        }

        static KeyMapping create(
                String name,
                IKeyConflictContext context,
                boolean mouse,
                int code,
                int modifiers,
                @Nullable String legacyName
        ) {
            var type = mouse ? InputConstants.Type.MOUSE : InputConstants.Type.KEYSYM;
            // Modifier bits are zero for keyboard chords, since createConfigurable always passes
            // 0.
            var chord = new KeyChordMapping(name, context, modifiers, type, code, CATEGORY);
            // Only set when migrateFrom ran before the first build; after that, migrateFrom
            // updates the built chord itself.
            if (legacyName != null) chord.setLegacyName(legacyName);
            return chord;
        }
    }
}
