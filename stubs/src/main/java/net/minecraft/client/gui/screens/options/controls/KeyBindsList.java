// Stand-in for Minecraft's KeyBindsList: the Controls screen's list of key mappings. The stand-in keeps no key index
// and draws no buttons, so there is nothing to refresh.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.Minecraft;

public class KeyBindsList {
    private final KeyBindsScreen keyBindsScreen;

    public KeyBindsList(KeyBindsScreen keyBindsScreen, Minecraft minecraft) {
        this.keyBindsScreen = keyBindsScreen;
    }

    public void resetMappingAndUpdateButtons() {
    }
}
