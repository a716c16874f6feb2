/*
 * Sends every block event in a ServerLevel to the stasis saved data of that level's server twice:
 * once when it is queued and once when it is executed. When pauseBlockEvent returns true, vanilla
 * handling of the event stops.
 */
package com.cyledex.data_energistics.mixin.minecraft.world;

import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomainSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockEventData;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerLevel.class)
abstract class DomainBlockEventMixin {
    /**
     * Catches the event before vanilla queues it, so a paused event never enters the queue.
     */
    @Inject(method = "blockEvent", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$enqueue(BlockPos pos, Block block, int event, int parameter, CallbackInfo ci) {
        ServerLevel level = (ServerLevel) (Object) this;
        if (StasisDomainSavedData.get(level.getServer()).pauseBlockEvent(level, pos, block, event, parameter))
            ci.cancel();
    }

    /**
     * Covers events that were queued before they became paused. A false result tells vanilla the
     * event did not run, so it is not broadcast to clients.
     */
    @Inject(method = "doBlockEvent", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$pending(BlockEventData event, CallbackInfoReturnable<Boolean> cir) {
        ServerLevel level = (ServerLevel) (Object) this;
        // paramA and paramB are passed in the same positions as event and parameter in the
        // queueing hook.
        if (StasisDomainSavedData.get(level.getServer())
                .pauseBlockEvent(level, event.pos(), event.block(), event.paramA(), event.paramB()))
            cir.setReturnValue(false);
    }
}
