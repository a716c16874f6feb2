// Stand-in for the "Configuration" library's entry point: registers config classes and hands back their holders.
package dev.toma.configuration;

import dev.toma.configuration.config.Config;
import dev.toma.configuration.client.screen.ConfigScreen;
import dev.toma.configuration.config.ConfigHolder;

import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Configuration {
    private static final Map<String, ConfigHolder<?>> CONFIGS = new LinkedHashMap<>();

    private Configuration() {
    }

    /** Creates the config's values from the class's @Configurable fields and loads its file. */
    public static <CFG> ConfigHolder<CFG> registerConfig(Class<CFG> type) {
        Config config = type.getAnnotation(Config.class);
        if (config == null) {
            throw new IllegalArgumentException("Config class " + type.getName() + " has no @Config");
        }
        if (CONFIGS.containsKey(config.id())) {
            throw new IllegalStateException("Config " + config.id() + " is already registered");
        }
        ConfigHolder<CFG> holder = new ConfigHolder<>(type);
        CONFIGS.put(config.id(), holder);
        holder.load();
        return holder;
    }

    /** The editor of a registered config, or null for an id no config was registered under. */
    public static @Nullable Screen getConfigScreen(String configId, @Nullable Screen previous) {
        // Made by the client-only screen class, so a dedicated server never loads Minecraft's screens through this class.
        return CONFIGS.containsKey(configId) ? ConfigScreen.create(configId, previous) : null;
    }
}
