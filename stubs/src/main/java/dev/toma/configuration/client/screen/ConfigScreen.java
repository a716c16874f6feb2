// Stand-in for the "Configuration" library's config screen: the editor of one registered config; closing it goes back
// to the screen it was opened from. Nothing is drawn.
package dev.toma.configuration.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class ConfigScreen extends Screen {
    private final String configId;
    private final @Nullable Screen last;

    public ConfigScreen(String configId, @Nullable Screen last) {
        super(Component.translatable("config.screen." + configId));
        this.configId = configId;
        this.last = last;
    }

    public static Screen create(String configId, @Nullable Screen last) {
        return new ConfigScreen(configId, last);
    }

    public String getConfigId() {
        return configId;
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(last);
    }
}
