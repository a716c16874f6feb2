// Stand-in for Minecraft's DataComponentMap: a read-only map of data components (an item's defaults, a block
// entity's components) and its builder.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public interface DataComponentMap {
    DataComponentMap EMPTY = of(Map.of());

    /** The components by their registered ids; a component without a codec is not saved. */
    Codec<DataComponentMap> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentMap input) {
            Map<String, T> entries = new LinkedHashMap<>();
            for (DataComponentType<?> type : input.keySet()) {
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                // An unregistered type is skipped here, where Minecraft's codec fails the encoding
                // with an error.
                if (type.codec() == null || id == null) {
                    continue;
                }
                DataResult<T> value = ((Codec<Object>) type.codec()).encodeStart(ops, input.get(type));
                if (value.isError()) {
                    return value;
                }
                entries.put(id.toString(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(entries));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<DataComponentMap> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(entries -> {
                Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();
                for (var entry : entries.entrySet()) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(entry.getKey()));
                    if (type == null || type.codec() == null) {
                        return DataResult.error(() -> "Unknown data component " + entry.getKey());
                    }
                    DataResult<Object> value = ((Codec<Object>) type.codec()).parse(ops, entry.getValue());
                    if (value.isError()) {
                        return value.map(unused -> EMPTY);
                    }
                    values.put(type, value.getOrThrow());
                }
                return DataResult.success(of(values));
            });
        }
    };

    <T> @Nullable T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    private static DataComponentMap of(Map<DataComponentType<?>, Object> values) {
        Map<DataComponentType<?>, Object> copy = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        return new DataComponentMap() {
            @Override
            public <T> @Nullable T get(DataComponentType<? extends T> type) {
                return (T) copy.get(type);
            }

            @Override
            public Set<DataComponentType<?>> keySet() {
                return copy.keySet();
            }
        };
    }

    final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        Builder() {
        }

        /** A null value leaves the component out. */
        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) {
                values.remove(type);
            } else {
                values.put(type, value);
            }
            return this;
        }

        public Builder addAll(DataComponentMap map) {
            map.keySet().forEach(type -> values.put(type, map.get(type)));
            return this;
        }

        public DataComponentMap build() {
            return of(values);
        }
    }
}
