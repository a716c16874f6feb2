/*
 * Makes the local player count as always flying when its PLATFORM_MOTION attachment has
 * permanentFlight set, by wrapping the game mode's isAlwaysFlying check inside aiStep.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.player;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LocalPlayer.class)
abstract class PlatformFlightModeMixin {
	/**
	 * require = 2 makes the mixin fail unless both isAlwaysFlying calls in aiStep are wrapped.
	 */
	@WrapOperation(method = "aiStep", require = 2, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/MultiPlayerGameMode;isAlwaysFlying()Z"))
	private boolean dataEnergistics$permanentFlight(final MultiPlayerGameMode mode, final Operation<Boolean> original) {
		final var player = (LocalPlayer) (Object) this;
		// The game mode's own answer is checked first. hasData guards getData, so a player without
		// the attachment never reaches it.
		return original.call(mode) || player.hasData(DEAttachments.PLATFORM_MOTION)
						&& player.getData(DEAttachments.PLATFORM_MOTION).permanentFlight;
	}
}
