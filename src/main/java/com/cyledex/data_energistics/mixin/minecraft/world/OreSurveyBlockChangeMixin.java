/*
 * After a chunk changes a block, reports the chunk's level and the changed position to
 * OreSectionCache.
 */
package com.cyledex.data_energistics.mixin.minecraft.world;

import com.cyledex.data_energistics.common.weapon.platform.prospecting.OreSectionCache;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class OreSurveyBlockChangeMixin {
    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void dataEnergistics$invalidate(BlockPos pos, BlockState state, boolean movedByPiston, CallbackInfoReturnable<BlockState> returned) {
        // setBlockState returns null when nothing was replaced, so only real state changes reach
        // the cache.
        if (returned.getReturnValue() != null) OreSectionCache.changed(((LevelChunk) (Object) this).getLevel(), pos);
    }
}
