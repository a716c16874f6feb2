// Stand-in for the "Configuration" library's TypeAdapter: turns one field type into its config value, and writes and
// reads that type for the server-to-client sync.
package dev.toma.configuration.config.adapter;

import dev.toma.configuration.config.value.ConfigValue;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

public abstract class TypeAdapter<T> {
    public abstract ConfigValue<T> serialize(TypeAttributes<T> attributes, Object instance, TypeSerializer serializer)
            throws IllegalAccessException;

    public abstract void encodeToBuffer(ConfigValue<T> value, FriendlyByteBuf buffer);

    public abstract T decodeFromBuffer(ConfigValue<T> value, FriendlyByteBuf buffer);

    /** Where a value lives: the field that owns it and how a new value is written back. */
    public interface AdapterContext {
        TypeAdapter<?> getAdapter();

        Field getOwner();

        void setFieldValue(Object value);
    }

    /** Serializes the configurable fields of a nested object into values keyed by field name. */
    @FunctionalInterface
    public interface TypeSerializer {
        Map<String, ConfigValue<?>> serialize(Class<?> type, Object instance) throws IllegalAccessException;
    }

    /** What a value is made from: its config, id, initial value, context, localization key and file comments. */
    public record TypeAttributes<T>(String configOwner, String id, T value, AdapterContext context, String localization,
                                    String[] fileComments, boolean localizeComments) {
    }
}
