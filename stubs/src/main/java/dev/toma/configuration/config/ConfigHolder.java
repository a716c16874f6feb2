// Stand-in for the "Configuration" library's ConfigHolder: a registered config's instance, its values and its file
// (<config folder>/<file name>.json), loaded when registered and saved back with every value.
package dev.toma.configuration.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.toma.configuration.config.adapter.TypeAdapter;
import dev.toma.configuration.config.adapter.TypeAdapterManager;
import dev.toma.configuration.config.exception.ConfigValueMissingException;
import dev.toma.configuration.config.format.JsonFormat;
import dev.toma.configuration.config.value.ConfigValue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

public final class ConfigHolder<CFG> {
    private final String configId;
    private final Path file;
    private final CFG instance;
    private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ConfigHolder(Class<CFG> type) {
        Config config = type.getAnnotation(Config.class);
        this.configId = config.id();
        this.file = FMLPaths.CONFIGDIR.get().resolve((config.filename().isEmpty() ? configId : config.filename()) + ".json");
        try {
            this.instance = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getFields()) {
                if (!field.isAnnotationPresent(Configurable.class) || Modifier.isStatic(field.getModifiers())) continue;
                TypeAdapter adapter = TypeAdapterManager.forType(field.getType()).adapter();
                if (adapter == null) {
                    throw new IllegalStateException("No configuration adapter for " + field);
                }
                Configurable.Comment comment = field.getAnnotation(Configurable.Comment.class);
                TypeAdapter.AdapterContext context = new TypeAdapter.AdapterContext() {
                    @Override
                    public TypeAdapter<?> getAdapter() {
                        return adapter;
                    }

                    @Override
                    public Field getOwner() {
                        return field;
                    }

                    @Override
                    public void setFieldValue(Object value) {
                        try {
                            field.set(instance, value);
                        } catch (IllegalAccessException exception) {
                            throw new IllegalStateException(exception);
                        }
                    }
                };
                TypeAdapter.TypeAttributes attributes = new TypeAdapter.TypeAttributes(configId, field.getName(), field.get(instance), context,
                        "config." + configId + ".option." + field.getName(), comment == null ? new String[0] : comment.value(), false);
                // The serializer passed here gives every nested object an empty value map, unlike
                // the Configuration library, which turns a nested object's configurable fields
                // into values of their own.
                values.put(field.getName(), adapter.serialize(attributes, instance, (nested, object) -> Map.of()));
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to create config " + type.getName(), exception);
        }
    }

    public CFG getConfigInstance() {
        return instance;
    }

    public Map<String, ConfigValue<?>> getValueMap() {
        return Collections.unmodifiableMap(values);
    }

    /** Reads every value the file holds; values missing or unreadable keep theirs. A missing file is written. */
    public void load() {
        if (!Files.exists(file)) {
            save();
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            JsonObject wrapper = new JsonObject();
            wrapper.add(configId, root);
            new JsonFormat(wrapper).readMap(configId, values.values());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (ConfigValueMissingException | RuntimeException exception) {
            System.err.println("Config " + configId + " could not be read, defaults kept: " + exception.getMessage());
        }
        save();
    }

    /** Commits the edits and writes the file. */
    public void save() {
        values.values().forEach(ConfigValue::markSaved);
        JsonFormat format = new JsonFormat(new JsonObject());
        format.writeMap(configId, values);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(format.root().get(configId)));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
