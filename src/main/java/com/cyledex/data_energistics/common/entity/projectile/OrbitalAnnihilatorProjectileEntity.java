/*
 * Declares a bare projectile entity with no synced data and no behaviour beyond the base
 * Projectile.
 */
package com.cyledex.data_energistics.common.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/** The orbital annihilator's projectile; stasis domains never hold it. */
public class OrbitalAnnihilatorProjectileEntity extends Projectile {
    public OrbitalAnnihilatorProjectileEntity(EntityType<? extends OrbitalAnnihilatorProjectileEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Registers no synced fields.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }
}
