/*
 * Keeps a player's recent snapshots for RadixReboot to rewind to. It also holds two flags that
 * RadixReboot sets and reads: expired for deferred restores and restoring for re-entry.
 */
package com.cyledex.data_energistics.common.effect.reboot;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** Ring buffer of twenty one snapshots, recorded at most once every twenty ticks. */
public final class RadixRebootHistory {
    private static final int SAMPLES = 21;
    /**
     * Encoding writes frames oldest first. Decoding refills them in that order and sets the cursor
     * to size mod 21. A full list of 21 gets cursor 0, which is its oldest frame, and a list of 5
     * gets cursor 5, so the next frame is appended. lastTick is not stored, so the first record
     * after loading always runs.
     */
    public static final Codec<RadixRebootHistory> CODEC = RadixRebootSnapshot.CODEC.listOf(0, SAMPLES).xmap(stored -> {
        var history = new RadixRebootHistory();
        history.frames.addAll(stored);
        history.cursor = stored.size() % SAMPLES;
        return history;
    }, RadixRebootHistory::snapshots);

    private final ObjectArrayList<RadixRebootSnapshot> frames = new ObjectArrayList<>(SAMPLES);
    private int cursor;
    private long lastTick = Long.MIN_VALUE;

    /** Set when the reboot effect runs out; handled on the next player tick. */
    boolean expired;
    boolean restoring;

    public void record(ServerPlayer player, long tick) {
        // For example, after a frame at tick 100, calls at ticks 101 to 119 are ignored and the
        // next frame is taken at tick 120.
        if (lastTick != Long.MIN_VALUE && tick - lastTick < 20L) return;
        lastTick = tick;
        var snapshot = RadixRebootSnapshot.capture(player);
        if (frames.size() < SAMPLES) frames.add(snapshot);
        else frames.set(cursor, snapshot);
        // Once full, the cursor points at the oldest frame, which is the next one overwritten.
        cursor = (cursor + 1) % SAMPLES;
    }

    public @Nullable RadixRebootSnapshot rewind() {
        // Returns the oldest frame, or null when the history is empty.
        return frames.isEmpty() ? null : frames.get(frames.size() == SAMPLES ? cursor : 0);
    }

    public void clear() { frames.clear(); cursor = 0; lastTick = Long.MIN_VALUE; expired = false; }

    private ObjectList<RadixRebootSnapshot> snapshots() {
        var ordered = new ObjectArrayList<RadixRebootSnapshot>(frames.size());
        var start = frames.size() == SAMPLES ? cursor : 0;
        for (int index = 0; index < frames.size(); index++) ordered.add(frames.get((index + start) % frames.size()));
        return ordered;
    }
}
