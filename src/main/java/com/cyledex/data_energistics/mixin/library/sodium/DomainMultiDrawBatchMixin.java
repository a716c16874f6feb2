/*
 * Hooks Sodium's MultiDrawBatch so SodiumDomainBatches is told when a batch is cleared for a new
 * fill and when it is deleted.
 */
package com.cyledex.data_energistics.mixin.library.sodium;

import com.cyledex.data_energistics.integration.library.sodium.domain.SodiumDomainBatches;

import net.caffeinemc.mods.sodium.client.gl.device.MultiDrawBatch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notifies {@link SodiumDomainBatches} whenever a Sodium {@link MultiDrawBatch} is cleared or deleted.
 */
@Mixin(value = MultiDrawBatch.class, remap = false)
abstract class DomainMultiDrawBatchMixin {
    /**
     * Runs at the head of clear, so SodiumDomainBatches sees the batch before its contents are
     * reset.
     */
    @Inject(method = "clear", at = @At("HEAD"))
    private void dataEnergistics$clear(CallbackInfo ci) {
        // The double cast converts the mixin instance to the target type the callee expects.
        SodiumDomainBatches.begin((MultiDrawBatch) (Object) this);
    }

    @Inject(method = "delete", at = @At("HEAD"))
    private void dataEnergistics$delete(CallbackInfo ci) {
        // Reported before the original delete runs, so the batch is still intact when
        // SodiumDomainBatches handles it.
        SodiumDomainBatches.delete((MultiDrawBatch) (Object) this);
    }
}
