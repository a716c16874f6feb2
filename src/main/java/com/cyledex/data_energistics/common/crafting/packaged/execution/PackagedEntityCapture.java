/*
 * Tags the entities that appear in a level during an action with an operation id. run records the
 * UUIDs of all entities before the action runs. Afterwards it writes the id into the persistent
 * data of every entity that is not removed and was not seen before. ownedBy reads that tag back.
 */
package com.cyledex.data_energistics.common.crafting.packaged.execution;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Marks the entities that join a level while a call runs as owned by a packaged operation (dropped outputs, items
 * spawned as inputs), so its adapter can find them later among the others. The mark is kept in the entity's
 * persistent data and saved with it.
 */
public final class PackagedEntityCapture {
    /**
     * The persistent data key that holds the owning operation's UUID.
     */
    private static final String OWNER = "data_energistics:packaged_operation";

    private PackagedEntityCapture() {
    }

    public static void run(ServerLevel level, UUID operation, Runnable action) {
        Set<UUID> present = new HashSet<>();
        for (Entity entity : level.getAllEntities()) {
            present.add(entity.getUUID());
        }
        try {
            action.run();
        } finally {
            // Also when the call fails: what it spawned before failing still belongs to the operation.
            for (Entity entity : level.getAllEntities()) {
                // Entities that were present before are not retagged, so an earlier operation's
                // mark stays, and removed entities are skipped.
                if (!entity.isRemoved() && !present.contains(entity.getUUID())) {
                    entity.getPersistentData().putUUID(OWNER, operation);
                }
            }
        }
    }

    public static boolean ownedBy(Entity entity, UUID operation) {
        CompoundTag data = entity.getPersistentData();
        return data.hasUUID(OWNER) && operation.equals(data.getUUID(OWNER));
    }
}
