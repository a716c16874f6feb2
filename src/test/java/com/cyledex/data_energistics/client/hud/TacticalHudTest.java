/*
 * Drives a started client's HUD layers through PlatformClientState: snapshot builds platform
 * snapshots from EMPTY with only the present flag, the HUD flag and the systems changed, each test
 * feeds one in, and the layers answer getModularUI from the latest. The tests share the static
 * client state, the temporary game directory and the client set up in start, so each resets what
 * it changes. The key test reads RPC calls from RPCPacketDistributor and drives the key with
 * KeyMapping.set and client ticks.
 */
package com.cyledex.data_energistics.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.hud.weapon_platform.TacticalHudInteractionScreen;
import com.cyledex.data_energistics.client.hud.weapon_platform.TacticalHudLayer;
import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.TacticalHudPreferences;
import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSystemsSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldState;
import com.cyledex.data_energistics.util.input.SyncedKeyMapping;
import com.google.gson.JsonParser;
import com.lowdragmc.lowdraglib2.gui.hud.ModularHudLayer;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The HUD of a started client: the tactical layer drawn from the platform's client state and edited in its screen, the shield bar, the lock key. */
class TacticalHudTest {
    /**
     * Temporary game directory, shared by all tests, under which the HUD preferences are written.
     */
    @TempDir
    static Path game;
    static Minecraft minecraft;

    @BeforeAll
    static void start() throws Exception {
        // Set before the loader starts so the game directory, and with it the config file the
        // first test reads back, lies in the temporary directory.
        System.setProperty("fml.gameDir", game.toString());
        StandInLoader.start(Dist.CLIENT);
        minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "owner"));
        minecraft.setConnection(new ClientPacketListener());
    }

    static PlatformSnapshot snapshot(boolean present, boolean hud) {
        return snapshot(present, hud, PlatformSystemsSnapshot.EMPTY);
    }

    static PlatformSnapshot snapshot(boolean present, boolean hud, PlatformSystemsSnapshot systems) {
        var empty = PlatformSnapshot.EMPTY;
        return new PlatformSnapshot(present, false, hud, true, true, true, false, 2, empty.locks(), 2, empty.chip(),
                empty.guns(), empty.targets(), empty.network(), systems, empty.effects());
    }

    /**
     * Flattens an element and all its descendants, parent before children, so a test can search
     * the whole UI.
     */
    static Stream<UIElement> tree(UIElement element) {
        return Stream.concat(Stream.of(element), element.getChildren().stream().flatMap(TacticalHudTest::tree));
    }

    @Test
    void hudShowsTheClientStateAndSavesModulesMovedInItsScreen() throws Exception {
        var layer = (ModularHudLayer) StandInLoader.guiLayers().layer(Data_Energistics.id("tactical_weapon_hud"));
        PlatformClientState.accept(snapshot(true, false));
        // Platform present but the HUD flag off leaves the layer without a UI.
        assertNull(layer.getModularUI(), "no HUD research on the chip");

        PlatformClientState.accept(snapshot(true, true));
        var ui = layer.getModularUI();
        assertNotNull(ui);
        // The label's text holds the key network_short.disconnected, which comes from the network
        // part of EMPTY.
        assertTrue(tree(ui.getUi().rootElement()).anyMatch(element -> element instanceof Label label
                && label.getValue().getString().contains("network_short.disconnected")));

        // The J key's screen hides the layer and edits the same UI; a moved module is saved for the next start.
        minecraft.setScreen(new TacticalHudInteractionScreen());
        // While the screen is open the layer gives no UI, and the screen's UI is the one
        // interactiveUi returns.
        assertNull(layer.getModularUI());
        assertNotNull(TacticalHudLayer.interactiveUi());
        // Moving the compass to x 0.25 writes the preferences file at once, as the read right
        // after it shows.
        TacticalHudPreferences.set(HudModule.COMPASS, TacticalHudPreferences.get(HudModule.COMPASS).toBuilder().x(0.25).build());
        var saved = JsonParser.parseString(Files.readString(game.resolve("config/data_energistics/tactical_hud.json"))).getAsJsonObject();
        assertEquals(0.25, saved.getAsJsonObject("compass").get("x").getAsDouble());
        // Closing the screen keeps it from leaking into the next test.
        minecraft.setScreen(null);
    }

    @Test
    void shieldBarShowsWhileTheShieldIsUpForAPlayerThatCanBeHurt() {
        var layer = (ModularHudLayer) StandInLoader.guiLayers().layer(Data_Energistics.id("platform_shield"));
        var systems = PlatformSystemsSnapshot.EMPTY;
        PlatformClientState.accept(snapshot(true, true, new PlatformSystemsSnapshot(systems.settings(), 0, new ShieldState(30, 0, true),
                systems.shieldUpgrades(), 0, 0, 0, systems.prospecting(), systems.hud(), systems.shieldAppearance())));
        // A game mode lets the layer tell whether the player can be hurt; switching it to creative
        // later hides the bar.
        minecraft.gameMode = new MultiPlayerGameMode();
        // Read before getModularUI, the only call between here and the check, so the added 8 comes
        // from that call.
        int height = minecraft.gui.rightHeight;
        assertNotNull(layer.getModularUI());
        // It takes its row above the food bar from the layers drawn after it.
        assertEquals(height + 8, minecraft.gui.rightHeight);
        minecraft.gameMode.setLocalMode(GameType.CREATIVE);
        assertNull(layer.getModularUI());
        // Clears the game mode and the shield so later tests start without them.
        minecraft.gameMode = null;
        PlatformClientState.accept(snapshot(true, true));
    }

    @Test
    void lockKeyTogglesOnAShortPressAndSweepsWhileHeld() {
        // The start's ClientKeyActions wires the lock key to PlatformLockInput.
        PlatformClientState.accept(snapshot(true, true));
        // One tick with the key up, then the count of RPC calls sent so far; only calls after it
        // are checked.
        SyncedKeyMapping.onClientTick(new ClientTickEvent.Post());
        int before = RPCPacketDistributor.sent().size();

        press(true, 1);
        press(false, 1);
        // Five ticks held after a one-tick press and release give the long press.
        press(true, 5);
        press(false, 1);
        // Short press: toggle (0); held 4 ticks: sweep (1), then its end on release (2).
        assertEquals(List.of(0, 1, 2), RPCPacketDistributor.sent().stream().skip(before)
                .filter(call -> call.id().equals("data_energistics:weapon_platform_request") && call.args().getFirst().equals(1))
                .map(call -> (Integer) call.args().get(2)).toList());
    }

    private static void press(boolean down, int ticks) {
        // The lock key is R; KeyMapping.set marks it down or up, and each tick lets
        // SyncedKeyMapping see that state.
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_R), down);
        for (int tick = 0; tick < ticks; tick++) SyncedKeyMapping.onClientTick(new ClientTickEvent.Post());
    }
}
