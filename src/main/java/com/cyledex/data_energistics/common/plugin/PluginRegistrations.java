package com.cyledex.data_energistics.common.plugin;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

/**
 * The entries of one kind that plugins registered, in registration order, each id at most once. It takes entries
 * only until {@link #close()}, which the start calls once every plugin has run.
 */
public final class PluginRegistrations<T> {
    private final String kind;
    private final Function<? super T, ResourceLocation> idOf;
    private final Object2ObjectLinkedOpenHashMap<ResourceLocation, T> entries = new Object2ObjectLinkedOpenHashMap<>();
    private boolean closed;

    PluginRegistrations(String kind, Function<? super T, ResourceLocation> idOf) {
        this.kind = kind;
        this.idOf = idOf;
    }

    void register(T entry) {
        if (closed) {
            throw new IllegalStateException("Too late to register a " + kind + ": registration closed after the plugins ran");
        }
        ResourceLocation id = idOf.apply(entry);
        if (entries.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate " + kind + " id " + id);
        }
        entries.put(id, entry);
    }

    void close() {
        closed = true;
    }

    public ObjectList<T> all() {
        return ObjectLists.unmodifiable(new ObjectArrayList<>(entries.values()));
    }

    public @Nullable T get(ResourceLocation id) {
        return entries.get(id);
    }
}
