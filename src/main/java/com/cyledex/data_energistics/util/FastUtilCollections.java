/*
 * Turns fastutil lists, maps and sets into read-only forms. Only lists are copied into an
 * immutable list. Maps and sets are merely wrapped in unmodifiable views over the caller's
 * collection. So only the list result is a snapshot, and a caller holding the original map or set
 * can still change what the view shows.
 */
package com.cyledex.data_energistics.util;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;
import it.unimi.dsi.fastutil.objects.ObjectSets;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Immutable views and copies of fastutil collections.
 */
@NullMarked
public final class FastUtilCollections {
    private FastUtilCollections() {
    }

    /**
     * Copies the list, so later changes to the argument do not show. Null elements are kept. A
     * list that is already an immutable list is returned as is.
     */
    public static <T extends @Nullable Object> ObjectList<T> immutableList(ObjectList<T> list) {
        // An immutable list cannot change, so it is handed back without a copy; the pattern
        // binding keeps the element type.
        if (list instanceof ObjectImmutableList<T> immutable) return immutable;
        // An empty input reuses the empty list from of() instead of building a new one.
        return list.isEmpty() ? ObjectImmutableList.of() : new ObjectImmutableList<>(list);
    }

    /**
     * Wraps without copying: the view keeps the map's iteration order and still shows later
     * changes to it, so callers that need a snapshot copy the map first.
     */
    public static <K extends @Nullable Object, V extends @Nullable Object> Object2ObjectMap<K, V> immutableMap(
            Object2ObjectMap<K, V> map) {
        // Writes through the view throw UnsupportedOperationException, while writes to the
        // argument show through it.
        return Object2ObjectMaps.unmodifiable(map);
    }

    /**
     * Wraps without copying, like immutableMap.
     */
    public static <T extends @Nullable Object> ObjectSet<T> immutableSet(ObjectSet<T> set) {
        return ObjectSets.unmodifiable(set);
    }

    /**
     * The shared empty immutable map.
     */
    public static <K extends @Nullable Object, V extends @Nullable Object> Object2ObjectMap<K, V> mapOf() {
        // The returned map is unmodifiable, so any put on it throws.
        return Object2ObjectMaps.emptyMap();
    }
}
