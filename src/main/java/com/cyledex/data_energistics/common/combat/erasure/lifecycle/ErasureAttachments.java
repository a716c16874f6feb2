/*
 * Reads, creates and removes the ERASURE_LIFE attachment holding an entity's ErasureState. find
 * and blocksRecovery never create it.
 */
package com.cyledex.data_energistics.common.combat.erasure.lifecycle;

import com.cyledex.data_energistics.common.data.DEAttachments;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** Accessors for the erasure lifecycle attachment. */
public final class ErasureAttachments {
    private ErasureAttachments() {
    }

    public static @Nullable ErasureState find(Entity entity) {
        return entity.hasData(DEAttachments.ERASURE_LIFE)
                ? entity.getData(DEAttachments.ERASURE_LIFE)
                : null;
    }

    public static boolean blocksRecovery(Entity entity) {
        ErasureState state = find(entity);
        // An entity with no attachment never blocks recovery.
        return state != null && state.blocksRecovery();
    }

    static ErasureState begin(Entity entity) {
        // Unlike find, getData attaches a default state when none exists, which is why only
        // package code may call this.
        return entity.getData(DEAttachments.ERASURE_LIFE);
    }

    public static void clear(Entity entity) {
        entity.removeData(DEAttachments.ERASURE_LIFE);
    }
}
