package com.cyledex.data_energistics.configuration.client;

import com.cyledex.data_energistics.Data_Energistics;

import dev.toma.configuration.Configuration;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.jspecify.annotations.NullMarked;

/**
 * Gives the mod's entry in the mod list a "Config" button: it opens the config library's editor of
 * the data_energistics config (the data-production rules).
 */
@NullMarked
public final class ConfigurationClientRegistrar {
    private static final String CONFIG_ID = "data_energistics";

    private ConfigurationClientRegistrar() {
    }

    public static void register() {
        ModList.get().getModContainerById(CONFIG_ID).ifPresent(container -> container.registerExtensionPoint(
                IConfigScreenFactory.class, (mod, parent) -> screen(parent)));
    }

    private static Screen screen(Screen parent) {
        Screen screen = Configuration.getConfigScreen(CONFIG_ID, parent);
        if (screen == null) {
            Data_Energistics.LOGGER.warn("No config registered under {}", CONFIG_ID);
            return parent;
        }
        return screen;
    }
}
