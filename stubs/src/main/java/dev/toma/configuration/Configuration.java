// Stand-in for the "Configuration" library's entry point: registers config classes and hands back their holders.
package dev.toma.configuration;

import dev.toma.configuration.config.Config;
import dev.toma.configuration.config.ConfigHolder;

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
}
