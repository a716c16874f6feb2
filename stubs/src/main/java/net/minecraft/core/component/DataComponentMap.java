// Stand-in for Minecraft's DataComponentMap: a read-only set of data components, built with Builder.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public interface DataComponentMap {
    DataComponentMap EMPTY = new Builder().build();

    <T> @Nullable T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** A read-only view of the given map. */
    @SuppressWarnings("unchecked")
    static DataComponentMap of(Map<DataComponentType<?>, Object> values) {
        return new DataComponentMap() {
            @Override
            public <T> @Nullable T get(DataComponentType<? extends T> type) {
                return (T) values.get(type);
            }
        };
    }

    static Builder builder() {
        return new Builder();
    }

    final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) values.remove(type); else values.put(type, value);
            return this;
        }

        public DataComponentMap build() {
            return of(Map.copyOf(values));
        }
    }
}
