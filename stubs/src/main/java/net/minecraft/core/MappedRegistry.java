// Stand-in for Minecraft's MappedRegistry: a registry kept in a map, refusing a second value for one id.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, HolderSet.Named<T>> tags = Map.of();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Nothing ever freezes this registry, so register succeeds at any time; Minecraft's
     * MappedRegistry throws once it is frozen.
     */
    public void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        T value = byId.get(key.location());
        if (value == null) throw new IllegalStateException("Missing key in " + this.key.location() + ": " + key.location());
        return holders.computeIfAbsent(key.location(), id -> new Holder.Reference<>(key, value));
    }

    /** The server's part when it loads data: replaces the registry's tags. */
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> bound) {
        Map<TagKey<T>, HolderSet.Named<T>> named = new HashMap<>();
        bound.forEach((tag, holders) -> named.put(tag, new HolderSet.Named<>(tag, holders)));
        // The holders' own tags are left unbound, so Holder.is(tag) stays false while getTag finds
        // the members; in Minecraft, binding a registry's tags also binds them on each holder.
        tags = named;
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public @Nullable T get(@Nullable ResourceLocation id) {
        return id == null ? null : byId.get(id);
    }

    @Override
    public @Nullable ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
