/*
 * Hooks the start of each Flywheel frame so DomainVisualSubjects receives the current level and a
 * fractional render time.
 */
package com.cyledex.data_energistics.mixin.library.flywheel;

import com.cyledex.data_energistics.integration.library.flywheel.domain.DomainVisualSubjects;

import dev.engine_room.flywheel.api.backend.RenderContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports the level and the current render time to {@link DomainVisualSubjects} when Flywheel begins a frame.
 */
@Mixin(targets = "dev.engine_room.flywheel.impl.visualization.VisualizationManagerImpl", remap = false)
abstract class DomainVisualFrameMixin {
    /**
     * Injects just before the Flag.lower() call inside beginFrame rather than at its head, so the
     * report comes at that point in frame setup.
     */
    @Inject(method = "beginFrame", at = @At(
            value = "INVOKE",
            target = "Ldev/engine_room/flywheel/impl/task/Flag;lower()V"
    ))
    private void dataEnergistics$gpuFrames(RenderContext ctx, CallbackInfo ci) {
        // The time is whole renderer ticks plus the partial tick. For example, 120 ticks with a
        // partial tick of 0.25 gives 120.25.
        DomainVisualSubjects.frame(ctx.level(), ctx.renderer().getTicks() + ctx.partialTick());
    }
}
