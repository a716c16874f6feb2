// Stand-in for Minecraft's KeyBindsScreen (the Controls page): clicking a mapping selects it, and the next key or mouse
// button pressed becomes its key.
package net.minecraft.client.gui.screens.options.controls;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class KeyBindsScreen extends OptionsSubScreen {
    public @Nullable KeyMapping selectedKey;
    public long lastKeySelection;
    private KeyBindsList keyBindsList;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.translatable("controls.keybinds.title"));
        this.keyBindsList = new KeyBindsList(this, Minecraft.getInstance());
    }

    /**
     * With no mapping selected this returns false, where Minecraft's screen passes the click on to
     * its widgets.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (selectedKey == null) return false;
        bind(selectedKey, InputConstants.Type.MOUSE.getOrCreate(button));
        return true;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (selectedKey == null) return false;
        bind(selectedKey, keyCode == GLFW.GLFW_KEY_ESCAPE ? InputConstants.UNKNOWN : InputConstants.getKey(keyCode, scanCode));
        return true;
    }

    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    private void bind(KeyMapping mapping, InputConstants.Key key) {
        options.setKey(mapping, key);
        selectedKey = null;
        lastKeySelection = Util.getMillis();
        keyBindsList.resetMappingAndUpdateButtons();
    }
}
