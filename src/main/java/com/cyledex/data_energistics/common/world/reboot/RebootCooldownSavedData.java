/*
 * Tracks a per-player reboot cooldown as an absolute overworld game-time deadline, persisted with
 * the world. get loads or creates the single shared instance, begin starts a cooldown, and
 * remaining reports the ticks left while clearing deadlines that have passed. Each change marks
 * the data dirty so it is saved.
 */
package com.cyledex.data_energistics.common.world.reboot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class RebootCooldownSavedData extends SavedData {
    /**
     * At the standard 20 ticks per second this is five minutes.
     */
    public static final int COOLDOWN_TICKS = 6000;
    private static final String DATA_NAME = "data_energistics_radix_reboot_cooldowns";
    /**
     * Deadlines must be positive because 0 means "no cooldown". A stored zero or negative value
     * makes parsing fail, and load then throws.
     */
    private static final Codec<RebootCooldownSavedData> CODEC = Codec.unboundedMap(
            UUIDUtil.STRING_CODEC,
            Codec.LONG.validate(value -> value > 0
                    ? DataResult.success(value)
                    : DataResult.error(() -> "Reboot deadline must be positive"))
    ).fieldOf("players").codec().xmap(entries -> {
        RebootCooldownSavedData data = new RebootCooldownSavedData();
        data.deadlines.putAll(entries);
        return data;
    }, data -> data.deadlines);

    private static final Factory<RebootCooldownSavedData> FACTORY = new Factory<>(
            RebootCooldownSavedData::new,
            RebootCooldownSavedData::load
    );
    // Game time at which each player's cooldown ends; a missing entry reads as 0 (no cooldown).
    private final Object2LongOpenHashMap<UUID> deadlines = new Object2LongOpenHashMap<>();

    public static RebootCooldownSavedData get(MinecraftServer server) {
        // The data lives in the overworld's storage, so one instance is shared across all
        // dimensions. It is created empty if nothing was saved.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public int remaining(MinecraftServer server, UUID player) {
        // For example, a deadline of 12000 at game time 9000 leaves 3000 ticks.
        long until = this.deadlines.getLong(player);
        if (until == 0L) return 0;
        long remaining = until - server.overworld().getGameTime();
        // Expired entries are removed here rather than by a timer, and the removal is saved.
        if (remaining <= 0L) {
            this.deadlines.removeLong(player);
            setDirty();
            return 0;
        }
        // The clamp caps the result at the full cooldown if game time has gone backwards.
        return (int) Math.min(COOLDOWN_TICKS, remaining);
    }

    public void begin(MinecraftServer server, UUID player) {
        // Any existing deadline is overwritten, so the cooldown restarts in full.
        this.deadlines.put(player, server.overworld().getGameTime() + COOLDOWN_TICKS);
        setDirty();
    }

    private static RebootCooldownSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        return CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        return (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }
}
