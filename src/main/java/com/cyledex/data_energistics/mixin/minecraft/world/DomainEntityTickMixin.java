/*
 * Skips the ticks of entities that DomainStasis.freezeTick reports frozen, both for top-level
 * entities and for riders. The passengers of a frozen entity are still ticked through
 * tickPassenger.
 */
package com.cyledex.data_energistics.mixin.minecraft.world;

import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
abstract class DomainEntityTickMixin {
    @Shadow protected abstract void tickPassenger(Entity vehicle, Entity passenger);

    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$entity(Entity entity, CallbackInfo ci) {
        if (!DomainStasis.freezeTick(entity)) return;
        // 冻结时仍推进乘客的 tick，只跳过实体自身。
        for (Entity passenger : entity.getPassengers()) tickPassenger(entity, passenger);
        // The cancel comes after the passengers are ticked, so vanilla does not tick them a second
        // time.
        ci.cancel();
    }

    /**
     * tickPassenger is hooked itself, so every rider in a nested stack is checked in turn. A
     * frozen rider still passes ticks on to its own passengers.
     */
    @Inject(method = "tickPassenger", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$passenger(Entity vehicle, Entity passenger, CallbackInfo ci) {
        if (!DomainStasis.freezeTick(passenger)) return;
        for (Entity nested : passenger.getPassengers()) tickPassenger(passenger, nested);
        ci.cancel();
    }
}
