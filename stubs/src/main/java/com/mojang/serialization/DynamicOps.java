// Stand-in for Mojang DataFixerUpper's DynamicOps: the bridge between codecs and one data format
// (JSON through JsonOps, NBT through NbtOps). Kept small: primitives, lists and string-keyed maps.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/**
 * Maps are keyed by plain strings here, while DataFixerUpper's DynamicOps keys them by values of
 * T.
 */
public interface DynamicOps<T> {
    T createBoolean(boolean value);

    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    T createString(String value);

    T createList(List<T> values);

    /** Builds a map value; iteration order of the given map is kept. */
    T createMap(Map<String, T> entries);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    /** Reads a map value as an ordered copy of its entries. */
    DataResult<Map<String, T>> getMap(T input);
}
