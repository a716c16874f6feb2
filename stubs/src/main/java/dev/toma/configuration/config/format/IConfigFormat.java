// Stand-in for the "Configuration" library's IConfigFormat: writes and reads values by id within the current map.
package dev.toma.configuration.config.format;

import dev.toma.configuration.config.exception.ConfigValueMissingException;
import dev.toma.configuration.config.value.ConfigValue;

import java.util.Collection;
import java.util.Map;

public interface IConfigFormat {
    void writeInt(String id, int value);

    int readInt(String id) throws ConfigValueMissingException;

    void writeLong(String id, long value);

    long readLong(String id) throws ConfigValueMissingException;

    void writeFloat(String id, float value);

    float readFloat(String id) throws ConfigValueMissingException;

    void writeString(String id, String value);

    String readString(String id) throws ConfigValueMissingException;

    void writeStringArray(String id, String[] values);

    String[] readStringArray(String id) throws ConfigValueMissingException;

    <E extends Enum<E>> void writeEnum(String id, E value);

    <E extends Enum<E>> E readEnum(String id, Class<E> type) throws ConfigValueMissingException;

    /** Opens a map under the id and lets each value write itself into it. */
    void writeMap(String id, Map<String, ConfigValue<?>> values);

    /**
     * Opens the map under the id (missing: throws) and lets each value read itself from it; a value missing or
     * unreadable there keeps what it holds.
     */
    void readMap(String id, Collection<ConfigValue<?>> values) throws ConfigValueMissingException;
}
