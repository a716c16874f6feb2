/*
 * Stops players in domain stasis from acting through the server packet listener. At the start of
 * each tick, while DomainStasis reports the player frozen, both floating flags are cleared. This
 * keeps the tick's floating check from treating a frozen player or their vehicle as hovering. A
 * second hook cancels a fixed list of handlers, including clicks, item use, interaction, commands,
 * vehicle movement and trades, so that input from a frozen player is dropped before vanilla
 * handles it.
 */
package com.cyledex.data_energistics.mixin.minecraft.network;

import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
abstract class DomainPlayerInteractionMixin {

    @Shadow
    public ServerPlayer player;
    @Shadow
    private boolean clientIsFloating;
    @Shadow
    private boolean clientVehicleIsFloating;

    /**
     * Runs at HEAD, so the flags are cleared before the rest of tick reads them in the same call.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void dataEnergistics$floating(CallbackInfo info) {
        if (DomainStasis.frozen(this.player)) {
            this.clientIsFloating = false;
            this.clientVehicleIsFloating = false;
        }
    }

    /**
     * The hook sits after ensureRunningOnSameThread. On the network thread that call schedules the
     * packet and throws, so the frozen check runs only on the server thread, where the packet is
     * really handled.
     */
    @Inject(method = {
            "handleContainerClick",
            "handleContainerButtonClick",
            "handlePlaceRecipe",
            "handlePlayerAction",
            "handleUseItemOn",
            "handleUseItem",
            "handleInteract",
            "handlePlayerCommand",
            "handleMoveVehicle",
            "handlePlayerInput",
            "handleSetCarriedItem",
            "handlePickItem",
            "handlePlayerAbilities",
            "handleRenameItem",
            "handleSetBeaconPacket",
            "handleSelectTrade"
    }, at = @At(value = "INVOKE", target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/server/level/ServerLevel;)V", shift = At.Shift.AFTER), cancellable = true)
    private void dataEnergistics$freeze(CallbackInfo info) {
        if (DomainStasis.frozen(this.player)) {
            info.cancel();
        }
    }
}
