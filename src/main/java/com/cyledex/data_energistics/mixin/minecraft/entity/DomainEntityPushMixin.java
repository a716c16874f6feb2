/*
 * Stops Entity.push for entities that DomainStasis reports as frozen. On the server, a non-zero
 * push is stored in the server's stasis-domain data as a deferred Push impact instead of moving
 * the entity. Unfrozen entities are pushed normally.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.weapon.platform.domain.DeferredImpact;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomainSavedData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
abstract class DomainEntityPushMixin {
    @Inject(method = "push(DDD)V", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$defer(double x, double y, double z, CallbackInfo callback) {
        var entity = (Entity) (Object) this;
        if (!DomainStasis.frozen(entity)) {
            return;
        }
        // A zero vector has nothing to replay, so it is not stored. On the client, the push is
        // cancelled without being recorded.
        if (entity.level() instanceof ServerLevel level && (x != 0.0D || y != 0.0D || z != 0.0D)) {
            StasisDomainSavedData.get(level.getServer()).defer(entity, new DeferredImpact.Push(new Vec3(x, y, z)));
        }
        // The cancel happens on both sides, so a frozen entity never moves from the push at this
        // point.
        callback.cancel();
    }
}
