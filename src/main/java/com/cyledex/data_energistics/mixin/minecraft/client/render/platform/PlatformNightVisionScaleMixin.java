/*
 * Forces full night-vision strength for the local client player while the NIGHT_VISION bit is set
 * in the platform's active-systems mask. It does this by cancelling
 * GameRenderer.getNightVisionScale at its head.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.render.platform;

import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
abstract class PlatformNightVisionScaleMixin {
    @Inject(method = "getNightVisionScale", at = @At("HEAD"), cancellable = true)
    private static void dataEnergistics$platformVision(
            LivingEntity entity, float partialTick, CallbackInfoReturnable<Float> callback) {
        // This is an identity check against the local player, so other entities, and the player
        // without the bit, fall through to the vanilla scale.
        if (entity == Minecraft.getInstance().player
                && (PlatformClientState.snapshot.systems().active() & PlatformAbility.NIGHT_VISION.flag) != 0) {
            callback.setReturnValue(1.0F);
        }
    }
}
