/*
 * Keeps two views of the published providers. publications maps each id, in publish order, to its
 * provider and pattern list, and byPattern maps each pattern to the ids that offer it. publish and
 * unpublish update both views under the instance's lock and bump revision. The read methods hand
 * out copies, so callers iterate without holding the lock. scope comes from a global counter, so
 * ids from different instances never compare equal.
 */
package com.cyledex.data_energistics.common.crafting.trinity.dispatch.provider;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;

import com.cyledex.data_energistics.common.crafting.trinity.dispatch.model.CraftingProviderId;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.concurrent.atomic.AtomicLong;

import org.jspecify.annotations.Nullable;

/**
 * The providers one crafting service has published, looked up by pattern. The service's sink
 * calls publish and unpublish as providers join and leave; every change bumps the revision so
 * planners can tell a stale catalog. Synchronized, since planning reads it off the server thread.
 */
public final class CraftingProviderPublications implements CraftingProviderPublicationSink, CraftingProviderPublicationIndex {
    /**
     * Shared by every instance; the first scope handed out is 1.
     */
    private static final AtomicLong SCOPES = new AtomicLong();

    private final long scope = SCOPES.incrementAndGet();
    private final Object2ObjectLinkedOpenHashMap<CraftingProviderId, Publication> publications = new Object2ObjectLinkedOpenHashMap<>();
    private final Object2ObjectOpenHashMap<IPatternDetails, ObjectList<CraftingProviderId>> byPattern = new Object2ObjectOpenHashMap<>();
    /**
     * Serials start at 0 and only grow, so an id is never handed out twice within this scope.
     */
    private long nextSerial;
    private long revision;

    @Override
    public synchronized CraftingProviderId dataEnergistics$publishProvider(ICraftingProvider provider,
            ObjectList<IPatternDetails> patterns) {
        var id = new CraftingProviderId(scope, nextSerial++);
        // The caller's list is copied, so unpublish later removes exactly the patterns indexed
        // here, whatever the caller does with its list.
        var published = FastUtilCollections.immutableList(new ObjectArrayList<>(patterns));
        publications.put(id, new Publication(provider, published));
        for (var pattern : published) {
            var ids = byPattern.computeIfAbsent(pattern, ignored -> new ObjectArrayList<>());
            // A pattern the provider lists twice is indexed once; the check is a linear scan of
            // that pattern's id list.
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        revision++;
        return id;
    }

    @Override
    public synchronized void dataEnergistics$unpublishProvider(CraftingProviderId providerId) {
        var removed = publications.remove(providerId);
        // An unknown or already removed id leaves both maps and the revision unchanged.
        if (removed == null) {
            return;
        }
        for (var pattern : removed.patterns()) {
            var ids = byPattern.get(pattern);
            if (ids == null) {
                continue;
            }
            ids.remove(providerId);
            // Empty lists are dropped so the map holds only patterns some provider still offers,
            // and providerIdsFor falls back to the empty list for the rest.
            if (ids.isEmpty()) {
                byPattern.remove(pattern);
            }
        }
        revision++;
    }

    @Override
    public long publicationScope() {
        return scope;
    }

    @Override
    public synchronized long publicationRevision() {
        return revision;
    }

    @Override
    public synchronized ObjectList<CraftingProviderId> providerIdsFor(IPatternDetails pattern) {
        var ids = byPattern.get(pattern);
        // The copy is taken under the lock, so the caller's list does not change when providers
        // come and go.
        return ids == null ? ObjectLists.emptyList() : FastUtilCollections.immutableList(new ObjectArrayList<>(ids));
    }

    @Override
    public synchronized ObjectList<CraftingProviderId> providerIds() {
        return FastUtilCollections.immutableList(new ObjectArrayList<>(publications.keySet()));
    }

    @Override
    public synchronized @Nullable ICraftingProvider resolveLiveProvider(CraftingProviderId providerId) {
        var publication = publications.get(providerId);
        // Null once the id has been unpublished, which callers holding an old id must handle.
        return publication == null ? null : publication.provider();
    }

    private record Publication(ICraftingProvider provider, ObjectList<IPatternDetails> patterns) {
    }
}
