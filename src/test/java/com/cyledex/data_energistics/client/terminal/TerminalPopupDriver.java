/*
 * Puts the terminal overlay UI into a 400x300 ModularUI and records every request it sends, so
 * popup tests can act as a player and check the results. Action names and payload tags go into two
 * lists that line up by index. The static helpers dispatch mouseDown, keyDown and mouseWheel
 * UIEvents straight to elements, with no screen position. client must run before any driver is
 * built, because the constructor reads the local player from the Minecraft instance. tag builds
 * the expected payloads for comparison.
 */
package com.cyledex.data_energistics.client.terminal;

import com.cyledex.data_energistics.client.gui.terminal.TerminalOverlayUi;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import org.lwjgl.glfw.GLFW;

/** Drives the player terminal's overlay as a player does, for the popup tests, and keeps the requests it sends. */
final class TerminalPopupDriver {
    /**
     * Action names in the order they were sent; entry i of data is the payload for entry i here.
     */
    final List<String> actions = new ArrayList<>();
    final List<CompoundTag> data = new ArrayList<>();
    final TerminalOverlayUi ui;

    /** A client with a level and a player, its config under the given game folder. */
    static void client(Path game) {
        // Set before any preferences load, so the config lands under the test's folder.
        System.setProperty("fml.gameDir", game.toString());
        var level = new ClientLevel(Level.OVERWORLD);
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Alice"));
    }

    /** The overlay over a 400x300 screen of this class, built from the snapshot. */
    TerminalPopupDriver(String screen, CompoundTag snapshot) {
        // The sender callback appends to both lists together, which keeps them aligned; the last
        // argument is a callback that does nothing.
        ui = new TerminalOverlayUi(TerminalClientPreferences.load(screen), (action, payload) -> {
            actions.add(action);
            data.add(payload);
        }, () -> {
        });
        // The ui is wrapped and initialised at 400x300 before geometry and the first snapshot are
        // applied at the same size.
        new ModularUI(ui.ui, Minecraft.getInstance().player).init(400, 300);
        ui.geometry(400, 300);
        ui.apply(snapshot);
        // Whatever the first snapshot sent is dropped, so tests see only the requests caused by
        // their own steps.
        actions.clear();
        data.clear();
    }

    <T extends UIElement> T find(String id, Class<T> type) {
        // Looks the element up by id from the root, checked against the requested type.
        return TerminalUiLayout.require(ui.ui.rootElement, id, type);
    }

    boolean shown(String popup) {
        // A popup's element id is its name plus "_popup", so shown("upload") reads "upload_popup".
        return find(popup + "_popup", UIElement.class).isVisible();
    }

    void press(String id) {
        click(find(id, UIElement.class), 0);
    }

    /**
     * The event carries only the button (0 left, 1 right) and no coordinates; the element's own
     * listeners decide what a click does.
     */
    static void click(UIElement element, int button) {
        var event = new UIEvent("mouseDown");
        event.button = button;
        element.dispatchEvent(event);
    }

    static void shiftClick(UIElement element, int button) {
        // Shift is held only around this one click. The finally block releases it even if dispatch
        // throws, so later clicks are not shift-clicks.
        InputConstants.setKeyHeld(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        try {
            click(element, button);
        } finally {
            InputConstants.setKeyHeld(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        }
    }

    static void key(UIElement element, int keyCode) {
        var event = new UIEvent("keyDown");
        event.keyCode = keyCode;
        element.dispatchEvent(event);
    }

    static void wheel(UIElement element, float deltaY) {
        var event = new UIEvent("mouseWheel");
        event.deltaY = deltaY;
        element.dispatchEvent(event);
    }

    /** Types the text into the field as a player does, then presses Enter. */
    static void enter(TextField field, String text) {
        field.setText(text, true);
        key(field, GLFW.GLFW_KEY_ENTER);
    }

    /** A tag of key and value pairs (int, long, boolean or string values). */
    static CompoundTag tag(Object... pairs) {
        var tag = new CompoundTag();
        // Pairs are read two at a time, so an odd count ends in ArrayIndexOutOfBoundsException,
        // and a key that is not a String throws ClassCastException. For example, tag("group", 7L,
        // "leaf", 11L) stores two longs; passing 7 instead would store an int, and CompoundTag
        // equality would then tell the two apart.
        for (int index = 0; index < pairs.length; index += 2) {
            var key = (String) pairs[index];
            // A pattern switch with no null case throws NullPointerException on a null value.
            switch (pairs[index + 1]) {
                case Integer value -> tag.putInt(key, value);
                case Long value -> tag.putLong(key, value);
                case Boolean value -> tag.putBoolean(key, value);
                // Any other value is stored as its toString text; a String stays as it is.
                default -> tag.putString(key, pairs[index + 1].toString());
            }
        }
        return tag;
    }

    String last() {
        // Returns an empty string when nothing was sent, so an equality check fails instead of
        // throwing.
        return actions.isEmpty() ? "" : actions.getLast();
    }

    CompoundTag lastData() {
        // Throws NoSuchElementException when nothing was sent.
        return data.getLast();
    }
}
