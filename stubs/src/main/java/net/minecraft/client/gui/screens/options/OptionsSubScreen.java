// Stand-in for Minecraft's OptionsSubScreen: an options page that returns to the screen it was opened from.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsSubScreen extends Screen {
    protected final Screen lastScreen;
    protected final Options options;

    public OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    /**
     * Nothing saves the options here, whereas Minecraft's page saves them when it is removed.
     */
    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(lastScreen);
    }
}
