/*
 * Collects the entries of one plugin registry kind. register appends to an ordered list and, when
 * an id function was given, also indexes the entry by id and rejects a repeated id. close sets a
 * flag after which register throws. all returns a read-only copy in registration order, and get
 * looks up by id.
 */
package com.cyledex.data_energistics.common.plugin;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

/**
 * The entries of one kind that plugins registered, in registration order, each id at most once (entries of a kind
 * without ids are all kept). It takes entries only until {@link #close()}, which the start calls once every plugin has
 * run.
 */
public final class PluginRegistrations<T> {
    private final String kind;
    /**
     * Null for kinds without ids. In that case byId stays empty, get always returns null, and
     * equal entries are all accepted.
     */
    private final @Nullable Function<? super T, ResourceLocation> idOf;
    private final ObjectList<T> entries = new ObjectArrayList<>();
    private final Object2ObjectOpenHashMap<ResourceLocation, T> byId = new Object2ObjectOpenHashMap<>();
    private boolean closed;

    PluginRegistrations(String kind, @Nullable Function<? super T, ResourceLocation> idOf) {
        this.kind = kind;
        this.idOf = idOf;
    }

    void register(T entry) {
        if (closed) {
            throw new IllegalStateException("Too late to register a " + kind + ": registration closed after the plugins ran");
        }
        if (idOf != null) {
            ResourceLocation id = idOf.apply(entry);
            // putIfAbsent keeps the first entry under the id. On a duplicate the method throws
            // before the second entry is added to entries, so the list and the map stay
            // consistent.
            if (byId.putIfAbsent(id, entry) != null) {
                throw new IllegalArgumentException("Duplicate " + kind + " id " + id);
            }
        }
        entries.add(entry);
    }

    void close() {
        closed = true;
    }

    public ObjectList<T> all() {
        // The copy is taken before wrapping, so a returned list does not change if more entries
        // register later. Callers can also iterate it while registration goes on.
        return ObjectLists.unmodifiable(new ObjectArrayList<>(entries));
    }

    public @Nullable T get(ResourceLocation id) {
        return byId.get(id);
    }
}
