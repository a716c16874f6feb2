/*
 * Holds every player's terminal state, keyed by UUID, in one saved-data object kept in the
 * overworld's data storage. get fetches or creates it on the server thread, and player creates
 * states lazily. Each state gets setDirty as its change callback, so a change anywhere in it,
 * including its return ledger, marks this whole store for saving. save writes one tag per player
 * with the UUID added, and load rebuilds the states with the same callback wiring.
 */
package com.cyledex.data_energistics.common.terminal.player.persistence;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-level store of player terminal state. */
public final class TerminalSavedData extends SavedData {
    /**
     * Pairs the empty constructor, used when nothing is stored yet, with load for existing data.
     */
    private static final SavedData.Factory<TerminalSavedData> FACTORY =
            new SavedData.Factory<>(TerminalSavedData::new, TerminalSavedData::load);

    private final Object2ObjectMap<UUID, TerminalPlayerState> players =
            new Object2ObjectLinkedOpenHashMap<>();

    /** Returns the single server-owned terminal data store. */
    public static TerminalSavedData get(MinecraftServer server) {
        if (!server.isSameThread()) {
            throw new IllegalStateException("Player terminal data requires the server thread");
        }
        // Always stored on the overworld, so every dimension shares one instance under this name.
        return server.overworld().getDataStorage()
                .computeIfAbsent(FACTORY, "data_energistics_player_terminal");
    }

    /** Returns an existing state or creates one attached to this data object. */
    public TerminalPlayerState player(UUID id) {
        return players.computeIfAbsent(id, unused -> {
            // Marking dirty on creation saves a new player's state even if nothing in it changes.
            setDirty();
            return new TerminalPlayerState(this::setDirty);
        });
    }

    /** Serializes all player states by UUID. */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var list = new ListTag();
        for (var entry : players.entrySet()) {
            var value = entry.getValue().save(registries);
            // The UUID shares a compound with the state's own fields, so a state field must never
            // use the key "player".
            value.putUUID("player", entry.getKey());
            list.add(value);
        }
        tag.put("players", list);
        return tag;
    }

    /** Restores player states and rebinds their dirty callbacks. */
    private static TerminalSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        var data = new TerminalSavedData();
        for (var value : tag.getList("players", Tag.TAG_COMPOUND)) {
            var entry = (CompoundTag) value;
            var id = entry.getUUID("player");
            // A repeated UUID in the list replaces the earlier state for that player.
            data.players.put(id, TerminalPlayerState.load(entry, registries, data::setDirty));
        }
        return data;
    }
}
