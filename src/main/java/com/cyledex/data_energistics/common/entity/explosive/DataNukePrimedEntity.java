/*
 * Defines a primed data nuke entity with no synced data. Its only state is an optional orbital
 * attack id, which survives saving and loading.
 */
package com.cyledex.data_energistics.common.entity.explosive;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A primed data nuke. One dropped by an orbital attack keeps that attack's id, which exempts it
 * from stasis domains.
 */
public class DataNukePrimedEntity extends Entity {
    /**
     * Null for a nuke that no orbital attack dropped. In the code here, only loading from save
     * data sets it.
     */
    private @Nullable UUID orbitalAttackId;

    public DataNukePrimedEntity(EntityType<? extends DataNukePrimedEntity> type, Level level) {
        super(type, level);
    }

    public @Nullable UUID orbitalAttackId() {
        return orbitalAttackId;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Without the key the id loads as null, so a save made without an id round-trips
        // unchanged.
        orbitalAttackId = tag.hasUUID("OrbitalAttack") ? tag.getUUID("OrbitalAttack") : null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Written only when present; a null id leaves no key behind.
        if (orbitalAttackId != null) {
            tag.putUUID("OrbitalAttack", orbitalAttackId);
        }
    }
}
