// Stand-in for Minecraft's DataComponentMap: a read-only set of data components, built with Builder.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public interface DataComponentMap {
    DataComponentMap EMPTY = new Builder().build();

    <T> @Nullable T get(DataComponentType<? extends T> type);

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
            Map<DataComponentType<?>, Object> copy = Map.copyOf(values);
            return new DataComponentMap() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> @Nullable T get(DataComponentType<? extends T> type) {
                    return (T) copy.get(type);
                }
            };
        }
    }
}
