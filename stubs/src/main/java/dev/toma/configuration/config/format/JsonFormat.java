// Stand-in for the "Configuration" library's JSON config format, on Gson.
package dev.toma.configuration.config.format;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dev.toma.configuration.config.exception.ConfigValueMissingException;
import dev.toma.configuration.config.value.ConfigValue;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Map;

public final class JsonFormat implements IConfigFormat {
    private final Deque<JsonObject> path = new ArrayDeque<>();

    public JsonFormat(JsonObject root) {
        path.push(root);
    }

    public JsonObject root() {
        return path.getLast();
    }

    private JsonElement read(String id) throws ConfigValueMissingException {
        JsonElement element = path.peek().get(id);
        if (element == null) {
            throw new ConfigValueMissingException("Missing value " + id);
        }
        return element;
    }

    private JsonPrimitive primitive(String id) throws ConfigValueMissingException {
        JsonElement element = read(id);
        if (!element.isJsonPrimitive()) {
            throw new ConfigValueMissingException("Value " + id + " is not a primitive");
        }
        return element.getAsJsonPrimitive();
    }

    private Number number(String id) throws ConfigValueMissingException {
        JsonPrimitive primitive = primitive(id);
        if (!primitive.isNumber()) {
            throw new ConfigValueMissingException("Value " + id + " is not a number");
        }
        return primitive.getAsNumber();
    }

    @Override
    public void writeInt(String id, int value) {
        path.peek().addProperty(id, value);
    }

    @Override
    public int readInt(String id) throws ConfigValueMissingException {
        return number(id).intValue();
    }

    @Override
    public void writeLong(String id, long value) {
        path.peek().addProperty(id, value);
    }

    @Override
    public long readLong(String id) throws ConfigValueMissingException {
        return number(id).longValue();
    }

    @Override
    public void writeFloat(String id, float value) {
        path.peek().addProperty(id, value);
    }

    @Override
    public float readFloat(String id) throws ConfigValueMissingException {
        return number(id).floatValue();
    }

    @Override
    public void writeString(String id, String value) {
        path.peek().addProperty(id, value);
    }

    @Override
    public String readString(String id) throws ConfigValueMissingException {
        return primitive(id).getAsString();
    }

    @Override
    public void writeStringArray(String id, String[] values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        path.peek().add(id, array);
    }

    @Override
    public String[] readStringArray(String id) throws ConfigValueMissingException {
        JsonElement element = read(id);
        if (!element.isJsonArray()) {
            throw new ConfigValueMissingException("Value " + id + " is not an array");
        }
        JsonArray array = element.getAsJsonArray();
        String[] values = new String[array.size()];
        for (int index = 0; index < values.length; index++) {
            values[index] = array.get(index).getAsString();
        }
        return values;
    }

    @Override
    public <E extends Enum<E>> void writeEnum(String id, E value) {
        path.peek().addProperty(id, value.name());
    }

    @Override
    public <E extends Enum<E>> E readEnum(String id, Class<E> type) throws ConfigValueMissingException {
        String name = primitive(id).getAsString();
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException exception) {
            throw new ConfigValueMissingException("Value " + id + " names no " + type.getSimpleName() + ": " + name);
        }
    }

    @Override
    public void writeMap(String id, Map<String, ConfigValue<?>> values) {
        JsonObject map = new JsonObject();
        path.peek().add(id, map);
        path.push(map);
        try {
            values.values().forEach(value -> value.serializeValue(this));
        } finally {
            path.pop();
        }
    }

    @Override
    public void readMap(String id, Collection<ConfigValue<?>> values) throws ConfigValueMissingException {
        JsonElement map = read(id);
        if (!map.isJsonObject()) {
            throw new ConfigValueMissingException("Value " + id + " is not a map");
        }
        path.push(map.getAsJsonObject());
        try {
            for (ConfigValue<?> value : values) {
                try {
                    value.deserializeValue(this);
                } catch (ConfigValueMissingException exception) {
                    System.err.println("Config value " + id + "." + value.getId() + " kept: " + exception.getMessage());
                }
            }
        } finally {
            path.pop();
        }
    }
}
