/*
 * Keeps the client's copy of stasis domains and answers whether a chunk or an entity is frozen.
 * accept rebuilds a per-dimension, per-chunk index from each server snapshot and swaps it in as
 * one View through a volatile field, so readers get either the old or the new index whole.
 * covering and both frozen overloads only read that view, and only for the level the client is
 * currently showing. clear drops the view and the render caches built from domains.
 */
package com.cyledex.data_energistics.client.weapon.platform;

import com.cyledex.data_energistics.client.render.domain.DomainRenderCache;
import com.cyledex.data_energistics.client.render.overlay.PlatformDomainRenderer;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainVisualSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;
import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.integration.library.flywheel.domain.DomainVisualSubjects;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class DomainClientState {

    /**
     * Pairs the chunk index with the exempt player UUIDs so that a single field write replaces
     * both together.
     */
    private record View(
            Object2ObjectOpenHashMap<ResourceKey<Level>, Long2ObjectOpenHashMap<ObjectList<StasisDomain>>> index,
            ObjectOpenHashSet<UUID> exemptions) {
    }

    /**
     * Written only as a whole new View, never changed in place, so a reader that copies it once
     * sees a consistent index and exemption set.
     */
    private static volatile View view =
            new View(new Object2ObjectOpenHashMap<>(), new ObjectOpenHashSet<>());
    /**
     * Holds the raw domain list from the last snapshot; it is set before the new view is
     * published, so for a moment it can be newer than the index.
     */
    public static ObjectList<StasisDomain> domains = ObjectList.of();

    public static void accept(DomainVisualSnapshot snapshot) {
        var index = new Object2ObjectOpenHashMap<ResourceKey<Level>, Long2ObjectOpenHashMap<ObjectList<StasisDomain>>>();
        var exemptions = new ObjectOpenHashSet<>(snapshot.exemptPlayers());
        domains = snapshot.domains();
        for (StasisDomain domain : domains) {
            var world = index.computeIfAbsent(domain.dimension(), d -> new Long2ObjectOpenHashMap<>());
            // Coordinates are used as chunk coordinates and the half size rounds down, so an odd
            // size spans size chunks and an even one spans size plus one; for example, x 10 with
            // size 4 gives 8 to 12, which is five columns.
            int minX = domain.x() - domain.size() / 2;
            int maxX = domain.x() + domain.size() / 2;
            int minZ = domain.z() - domain.size() / 2;
            int maxZ = domain.z() + domain.size() / 2;
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Overlapping domains share a chunk's list in snapshot order, which decides
                    // which one covering returns first.
                    world.computeIfAbsent(ChunkPos.asLong(x, z), k -> new ObjectArrayList<>()).add(domain);
                }
            }
        }
        // Published only after the whole index is built, so no reader sees a partly filled map.
        view = new View(index, exemptions);
        DomainRenderCache.retain();
    }

    public static @Nullable StasisDomain covering(
            @Nullable Level level, long chunk, @Nullable Entity subject) {
        // Queries for any level other than the one the client is showing, such as a stale
        // reference, find nothing.
        if (level == null || level != Minecraft.getInstance().level) return null;
        var world = view.index.get(level.dimension());
        if (world == null) return null;
        var list = world.get(chunk);
        if (list == null) return null;
        for (StasisDomain domain : list) {
            // With no subject, the first domain in the chunk wins; otherwise it is the first
            // domain whose owner does not exempt the subject.
            if (subject == null || !DomainStasis.exempt(subject, domain.owner())) return domain;
        }
        return null;
    }

    /**
     * Reports coverage only, ignoring exempt players, creative and spectator modes, and owner
     * exemptions.
     */
    public static boolean frozen(Level level, long chunk) {
        if (level != Minecraft.getInstance().level) return false;
        var world = view.index.get(level.dimension());
        var list = world == null ? null : world.get(chunk);
        return list != null && !list.isEmpty();
    }

    public static boolean frozen(Entity subject) {
        if (subject.level() != Minecraft.getInstance().level) return false;
        // The view is read once so that the exemption check and the index lookup come from the
        // same snapshot.
        var current = view;
        // Players on the snapshot's exempt list, and players in creative or spectator mode, are
        // never frozen.
        if (current.exemptions.contains(subject.getUUID()) || subject instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        var world = current.index.get(subject.level().dimension());
        var list = world == null ? null : world.get(subject.chunkPosition().toLong());
        if (list == null) return false;
        for (StasisDomain domain : list) {
            if (!DomainStasis.exempt(subject, domain.owner())) return true;
        }
        return false;
    }

    public static void clear() {
        view = new View(new Object2ObjectOpenHashMap<>(), new ObjectOpenHashSet<>());
        domains = ObjectList.of();
        DomainRenderCache.clear();
        PlatformDomainRenderer.clear();
        if (MOD.FLYWHEEL.isLoaded()) DomainVisualSubjects.clear();
    }
}
