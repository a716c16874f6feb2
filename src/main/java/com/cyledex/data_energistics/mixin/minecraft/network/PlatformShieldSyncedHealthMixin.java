/*
 * Intercepts writes of a server player's synced health value so a platform shield can take part of
 * the loss before it is stored. Several writes pass through unchanged: other data keys, non-player
 * holders, players whose erasure state blocks recovery, increases, writes for a player already at
 * zero health, and writes while ShieldHealthWrites has a non-zero settled value. For a decrease,
 * the loss goes to PlatformShield.absorb along with the source recorded for the current game tick,
 * and current minus the returned amount is written.
 */
package com.cyledex.data_energistics.mixin.minecraft.network;

import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureAttachments;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.shield.PlatformShield;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldHealthWrites;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(SynchedEntityData.class)
abstract class PlatformShieldSyncedHealthMixin {

    @Shadow
    @Final
    private SyncedDataHolder entity;

    @WrapMethod(method = "set(Lnet/minecraft/network/syncher/EntityDataAccessor;Ljava/lang/Object;Z)V")
    private <T> void dataEnergistics$healthData(
            EntityDataAccessor<T> accessor, T value, boolean force, Operation<Void> original) {
        if (accessor != LivingEntity.DATA_HEALTH_ID
                || !(this.entity instanceof ServerPlayer player)
                || ErasureAttachments.blocksRecovery(player)) {
            original.call(accessor, value, force);
            return;
        }
        ShieldHealthWrites writes = player.getData(DEAttachments.SHIELD_HEALTH_WRITES);
        // The cast holds because DATA_HEALTH_ID carries a Float value.
        float requested = (Float)value;
        float current = player.getHealth();
        // Example: with current 10 and requested 4, a loss of 6 is passed on. If absorb returns 2,
        // the health written is 8.
        if (writes.settled != 0 || requested >= current || current <= 0.0F) {
            original.call(accessor, value, force);
            return;
        }
        // Let the platform shield absorb part of the health loss before it is written.
        float adjusted = (float)(current
                - PlatformShield.absorb(
                player,
                (double)current - requested,
                writes.sourceAt == player.level().getGameTime() ? writes.source : null
        ));
        // Vanilla asked for zero health but the shield left some, so the current game time is
        // stored as a rejected death.
        if (requested <= 0.0F && adjusted > 0.0F) {
            writes.rejectedDeathAt = player.level().getGameTime();
        }
        // The force flag passes through unchanged, and only the value is replaced.
        original.call(accessor, adjusted, force);
    }
}
