/*
 * Reports batch lifecycle events from DefaultChunkRenderer to SodiumDomainBatches for Sodium
 * versions in which the renderer itself calls MultiDrawBatch clear and delete. Each wrapper
 * notifies first and then performs the original call. This matches the order of
 * DomainMultiDrawBatchMixin, whose hooks run at the head of those methods.
 */
package com.cyledex.data_energistics.mixin.library.sodium;

import com.cyledex.data_energistics.integration.library.sodium.domain.SodiumDomainBatches;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.caffeinemc.mods.sodium.client.gl.device.MultiDrawBatch;
import net.caffeinemc.mods.sodium.client.render.chunk.DefaultChunkRenderer;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Notifies {@link SodiumDomainBatches} when {@link DefaultChunkRenderer} clears or deletes its batch,
 * then performs the original call. DataEnergisticsMixinPlugin selects this mixin by Sodium version.
 */
@Mixin(value = DefaultChunkRenderer.class, remap = false)
abstract class DomainTerrainLifecycleMixin {
    /**
     * The handler is static to match fillCommandBuffer. The wrapped clear marks where a fresh fill
     * of the batch begins.
     */
    @Dynamic("Sodium < 0.8 clears the batch here; DataEnergisticsMixinPlugin selects this mixin by version.")
    @WrapOperation(method = "fillCommandBuffer", at = @At(
            value = "INVOKE",
            target = "Lnet/caffeinemc/mods/sodium/client/gl/device/MultiDrawBatch;clear()V"
    ))
    private static void dataEnergistics$begin(MultiDrawBatch batch, Operation<Void> clear) {
        // begin is called before clear, so the batch is seen before it is emptied.
        SodiumDomainBatches.begin(batch);
        clear.call(batch);
    }

    /**
     * Wraps the renderer's own call that deletes its batch.
     */
    @Dynamic("Sodium < 0.8 deletes the batch here; DataEnergisticsMixinPlugin selects this mixin by version.")
    @WrapOperation(method = "delete", at = @At(
            value = "INVOKE",
            target = "Lnet/caffeinemc/mods/sodium/client/gl/device/MultiDrawBatch;delete()V"
    ))
    private void dataEnergistics$delete(MultiDrawBatch batch, Operation<Void> delete) {
        // The deletion is announced before the batch is freed by the original call.
        SodiumDomainBatches.delete(batch);
        delete.call(batch);
    }
}
