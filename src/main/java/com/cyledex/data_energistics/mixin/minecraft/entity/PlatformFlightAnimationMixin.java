/*
 * Freezes the walk animation of players who are off the ground and either flying by their
 * abilities or locked by PlatformMotion. It zeroes the walk speed and skips vanilla
 * calculateEntityAnimation. Non-player entities and grounded players animate normally.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotion;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
abstract class PlatformFlightAnimationMixin {
    @Inject(method = "calculateEntityAnimation", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$airbornePose(boolean includeVerticalMovement, CallbackInfo callback) {
        if (!((Object) this instanceof Player player)) {
            return;
        }
        var flying = !player.onGround() && (player.getAbilities().flying || PlatformMotion.locked(player));
        if (!flying) {
            return;
        }
        // Setting the speed to 0 and updating toward 0 with factor 1 stops the limb swing at once.
        // The cancel keeps vanilla from recomputing it from movement.
        player.walkAnimation.setSpeed(0.0F);
        player.walkAnimation.update(0.0F, 1.0F);
        callback.cancel();
    }
}
