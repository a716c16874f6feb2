// Stand-in for LDLib2's AccessorRegistries: the accessors that sync values of a type, by priority (the highest wins
// for a type).
package com.lowdragmc.lowdraglib2.syncdata;

import com.lowdragmc.lowdraglib2.syncdata.accessor.direct.CustomDirectAccessor;

import java.util.HashMap;
import java.util.Map;

public final class AccessorRegistries {
    private static final Map<Class<?>, CustomDirectAccessor<?>> ACCESSORS = new HashMap<>();
    private static final Map<Class<?>, Integer> PRIORITIES = new HashMap<>();

    private AccessorRegistries() {
    }

    public static void registerAccessor(CustomDirectAccessor<?> accessor, int priority) {
        if (PRIORITIES.getOrDefault(accessor.type(), Integer.MIN_VALUE) < priority) {
            ACCESSORS.put(accessor.type(), accessor);
            PRIORITIES.put(accessor.type(), priority);
        }
    }
}
