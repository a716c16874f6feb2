/*
 * Grid nodes inside a stasis region stop running their ticking logic. At the head of
 * TickManagerService.unsafeTickingRequest, the injection finds the block position of the node's
 * owner and asks DomainStasis whether that position is frozen in the node's level. If it is,
 * returning SAME cancels the original tick and leaves the node's tick rate unchanged.
 */
package com.cyledex.data_energistics.mixin.ae.ae2.world;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.me.service.TickManagerService;
import appeng.me.service.helpers.TickTracker;
import appeng.parts.AEBasePart;

import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TickManagerService.class)
abstract class DomainGridTickMixin {
    @Inject(method = "unsafeTickingRequest", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$freeze(
            TickTracker tracker,
            int elapsed,
            CallbackInfoReturnable<TickRateModulation> cir) {
        IGridNode node = tracker.getNode();
        Object owner = node.getOwner();
        // Owners that are neither a block entity nor an AE part get a null position, so they
        // always tick normally.
        BlockPos position = owner instanceof BlockEntity entity
                ? entity.getBlockPos()
                : owner instanceof AEBasePart part ? part.getBlockEntity().getBlockPos() : null;
        if (position != null && DomainStasis.frozen(node.getLevel(), position))
            cir.setReturnValue(TickRateModulation.SAME);
    }
}
