/*
 * Wraps the server's two item-use entry points, use on a block and use in the air, between
 * TerminalSessions.beginItemUse and finishItemUse. The TerminalItemUse token returned by begin is
 * handed back to finish after the vanilla call has produced its result. That result is returned
 * unchanged. Begin has to come before the vanilla call, and finish has to follow it with the same
 * token, for each use.
 */
package com.cyledex.data_energistics.mixin.minecraft.terminal;

import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalItemUse;
import com.cyledex.data_energistics.common.terminal.player.session.TerminalSessions;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ServerPlayerGameMode.class)
public abstract class TerminalItemUseMixin {

    @WrapMethod(method = "useItemOn")
    private InteractionResult dataEnergistics$payBlockUse(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit, Operation<InteractionResult> original) {
        TerminalItemUse pay = TerminalSessions.beginItemUse(player);
        InteractionResult result = original.call(player, level, stack, hand, hit);
        // Finish runs whatever the result was, success, pass or fail, so each normal return
        // matches one begin with one finish.
        TerminalSessions.finishItemUse(player, pay);
        return result;
    }

    @WrapMethod(method = "useItem")
    private InteractionResult dataEnergistics$payItemUse(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, Operation<InteractionResult> original) {
        TerminalItemUse pay = TerminalSessions.beginItemUse(player);
        InteractionResult result = original.call(player, level, stack, hand);
        // Same bracket as the block-use wrapper, applied to using the item without a target block.
        TerminalSessions.finishItemUse(player, pay);
        return result;
    }
}
