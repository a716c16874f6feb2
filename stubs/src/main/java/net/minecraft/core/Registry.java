// Stand-in for Minecraft's Registry: values by id, in registration order.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable T get(@Nullable ResourceLocation id);

    @Nullable ResourceLocation getKey(T value);

    Set<ResourceLocation> keySet();

    boolean containsKey(ResourceLocation id);

    default Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    /** The holder of the value registered under the key; throws when there is none. */
    Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key);

    /** The tag's members once the server has bound the registry's tags. */
    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    /** Every registered value under its key, in registration order. */
    default Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
        for (ResourceLocation id : keySet()) {
            entries.put(ResourceKey.create(key(), id), get(id));
        }
        return entries.entrySet();
    }

    /** A holder written as its value's id. */
    default Codec<Holder<T>> holderByNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
                id -> containsKey(id)
                        ? DataResult.success(getHolderOrThrow(ResourceKey.create(key(), id)))
                        : DataResult.error(() -> "Unknown registry key in " + key().location() + ": " + id),
                holder -> {
                    ResourceLocation id = getKey(holder.value());
                    return id == null ? DataResult.error(() -> "Unregistered value in " + key().location()) : DataResult.success(id);
                });
    }

    /**
     * Works only on a MappedRegistry and throws ClassCastException for any other Registry;
     * Minecraft registers through WritableRegistry.
     */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
