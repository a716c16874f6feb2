/*
 * Applies the same TerminalSessions begin and finish bracket to releasing a held item use, such as
 * letting go of a drawn bow. Only server players are bracketed. Any other living entity, including
 * a client-side player instance, calls the original release directly.
 */
package com.cyledex.data_energistics.mixin.minecraft.terminal;

import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalItemUse;
import com.cyledex.data_energistics.common.terminal.player.session.TerminalSessions;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(LivingEntity.class)
public abstract class TerminalReleasedItemUseMixin {

    @WrapMethod(method = "releaseUsingItem")
    private void dataEnergistics$payReleasedUse(Operation<Void> original) {
        // The cast through Object lets the mixin refer to the LivingEntity it is applied to.
        LivingEntity entity = (LivingEntity) (Object) this;
        if (!(entity instanceof ServerPlayer player)) {
            original.call();
            return;
        }
        TerminalItemUse pay = TerminalSessions.beginItemUse(player);
        original.call();
        // The same token from beginItemUse is passed back, so the bracket closes on this release.
        TerminalSessions.finishItemUse(player, pay);
    }
}
