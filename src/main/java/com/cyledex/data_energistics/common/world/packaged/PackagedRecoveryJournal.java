package com.cyledex.data_energistics.common.world.packaged;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's record of what the recovery of each packaged operation has seen (e.g. "observed" once an adapter began
 * taking back a removed machine's contents), kept by operation id so it survives a restart.
 */
public final class PackagedRecoveryJournal extends SavedData {
    private static final SavedData.Factory<PackagedRecoveryJournal> FACTORY =
            new SavedData.Factory<>(PackagedRecoveryJournal::new, PackagedRecoveryJournal::load);

    private final Object2ObjectMap<UUID, CompoundTag> entries = new Object2ObjectLinkedOpenHashMap<>();

    public static PackagedRecoveryJournal get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "data_energistics_packaged_recovery");
    }

    /** A copy of the operation's entry; empty when there is none. */
    public CompoundTag read(UUID operation) {
        CompoundTag entry = entries.get(operation);
        return entry == null ? new CompoundTag() : entry.copy();
    }

    public void write(UUID operation, CompoundTag entry) {
        entries.put(operation, entry.copy());
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (var entry : entries.entrySet()) {
            CompoundTag saved = new CompoundTag();
            saved.putUUID("operation", entry.getKey());
            saved.put("entry", entry.getValue().copy());
            list.add(saved);
        }
        tag.put("operations", list);
        return tag;
    }

    private static PackagedRecoveryJournal load(CompoundTag tag, HolderLookup.Provider registries) {
        PackagedRecoveryJournal journal = new PackagedRecoveryJournal();
        for (Tag value : tag.getList("operations", Tag.TAG_COMPOUND)) {
            CompoundTag saved = (CompoundTag) value;
            journal.entries.put(saved.getUUID("operation"), saved.getCompound("entry"));
        }
        return journal;
    }
}
