/*
 * Cancels the whole tickChunk call, including random ticks, for a chunk whose position
 * DomainStasis.frozen reports frozen.
 */
package com.cyledex.data_energistics.mixin.minecraft.world;

import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
abstract class DomainLevelTickMixin {
    @Inject(method = "tickChunk", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$freezeRandom(LevelChunk chunk, int randomTicks, CallbackInfo ci) {
        ServerLevel level = (ServerLevel) (Object) this;
        // Only the chunk's minimum x/z corner at y 0 is tested, so the whole chunk follows that
        // one point.
        if (DomainStasis.frozen(level, chunk.getPos().getWorldPosition())) ci.cancel();
    }
}
