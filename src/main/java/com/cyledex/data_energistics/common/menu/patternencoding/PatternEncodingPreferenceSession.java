/*
 * Keeps one session per owner object in a static weak map; forMenu makes it lazily, and it is
 * dropped by clearForMenu or when the owner is collected. Within a session, click counts are kept
 * per recipe type. setRecipeContext picks the type that leafCounts and replaceLeafCounts act on,
 * while recordClick and applySnapshot name their type directly. Client snapshots carry a revision,
 * and counts taken from them only ever rise.
 */
package com.cyledex.data_energistics.common.menu.patternencoding;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

/**
 * The server's preferences for one open encoding menu (or player terminal upload): the recipe
 * context of the pattern being encoded, the provider click counts per recipe type that rank the
 * provider list, and whether the recipe type is recorded on processing patterns.
 */
public final class PatternEncodingPreferenceSession {
    /**
     * Weak keys let a closed menu's session go once its owner is collected. The map is
     * synchronized; the sessions themselves are not.
     */
    private static final Map<Object, PatternEncodingPreferenceSession> SESSIONS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Click counts by provider digest, one map per recipe type; patterns of no known type share the null entry. */
    private final Map<@Nullable PatternEncodingRankingContext, Object2LongMap<String>> counts = new HashMap<>();
    /**
     * Selects which counts map leafCounts and replaceLeafCounts use; null selects the shared null
     * entry.
     */
    private @Nullable PatternEncodingRankingContext rankingContext;
    private @Nullable ResourceLocation processingRecipeId;
    private boolean patternSourceEnabled = true;
    /**
     * Starts at 0, so the first snapshot with a revision of 0 or more is taken.
     */
    private int revision;

    private PatternEncodingPreferenceSession() {
    }

    /** The session of this owner, made on first use; it lives as long as the owner or until cleared. */
    public static PatternEncodingPreferenceSession forMenu(Object owner) {
        return SESSIONS.computeIfAbsent(owner, ignored -> new PatternEncodingPreferenceSession());
    }

    public static void clearForMenu(Object owner) {
        SESSIONS.remove(owner);
    }

    public void setRecipeContext(@Nullable PatternEncodingRankingContext context, @Nullable ResourceLocation processingRecipeId) {
        this.rankingContext = context;
        this.processingRecipeId = processingRecipeId;
    }

    public @Nullable PatternEncodingRankingContext rankingContext() {
        return rankingContext;
    }

    public @Nullable ResourceLocation processingRecipeId() {
        return processingRecipeId;
    }

    /** The click counts of the current recipe type, read-only. */
    public Object2LongMap<String> leafCounts() {
        var current = counts.get(rankingContext);
        // The unmodifiable view still reflects later changes to the session's map.
        return current == null ? Object2LongMaps.emptyMap() : Object2LongMaps.unmodifiable(current);
    }

    /** Replaces the click counts of the current recipe type. */
    public void replaceLeafCounts(Object2LongMap<String> leafCounts) {
        // Copied, so the caller's map can change afterwards without touching the session.
        counts.put(rankingContext, new Object2LongOpenHashMap<>(leafCounts));
    }

    /** Counts one upload to the provider with this digest under the given recipe type. */
    public void recordClick(@Nullable PatternEncodingRankingContext context, String providerDigest) {
        // mergeLong adds 1 to the digest's count and starts it at 1 when absent, e.g. 4 becomes 5.
        counts.computeIfAbsent(context, ignored -> new Object2LongOpenHashMap<>()).mergeLong(providerDigest, 1, Long::sum);
    }

    public boolean patternSourceEnabled() {
        return patternSourceEnabled;
    }

    public void setPatternSourceEnabled(boolean enabled) {
        this.patternSourceEnabled = enabled;
    }

    /** The revision of the last preference snapshot the client sent. */
    public int revision() {
        return revision;
    }

    /**
     * Takes a client's preference snapshot: the toggle, and the click counts it keeps for the
     * recipe type named. A snapshot older than the last one taken is ignored; returns whether it
     * was taken.
     */
    public boolean applySnapshot(int revision, boolean patternSourceEnabled, @Nullable PatternEncodingRankingContext context,
                                 Object2LongMap<String> clicks) {
        // Only strictly older revisions are refused; an equal one is applied again.
        if (revision < this.revision) return false;
        this.revision = revision;
        this.patternSourceEnabled = patternSourceEnabled;
        // The snapshot's own context is used, not the session's current one.
        var merged = counts.computeIfAbsent(context, ignored -> new Object2LongOpenHashMap<>());
        // For example, if the server holds 5 for a digest, a client 3 leaves it at 5 and a client
        // 7 makes it 7. Digests the client does not send keep their count.
        for (var entry : Object2LongMaps.fastIterable(clicks)) {
            if (entry.getLongValue() < 0) throw new IllegalArgumentException("Negative provider click count");
            // A client can raise a count it has seen but never lower the server's.
            merged.put(entry.getKey(), Math.max(merged.getLong(entry.getKey()), entry.getLongValue()));
        }
        return true;
    }
}
