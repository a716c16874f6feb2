/*
 * Offers each tick scheduled into LevelTicks to StasisDomainSavedData.pause, and when that returns
 * true the tick is not added.
 */
package com.cyledex.data_energistics.mixin.minecraft.world;

import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomainSavedData;

import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelTicks.class)
abstract class DomainScheduledTickMixin<T> {
    /**
     * Both the schedule overload and scheduleForThisTick are hooked, so ticks queued for the
     * current tick are intercepted too.
     */
    @Inject(method = {"schedule(Lnet/minecraft/world/ticks/ScheduledTick;)V", "scheduleForThisTick"}, at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$pause(ScheduledTick<T> tick, CallbackInfo ci) {
        if (StasisDomainSavedData.pause((LevelTicks<T>) (Object) this, tick)) ci.cancel();
    }
}
