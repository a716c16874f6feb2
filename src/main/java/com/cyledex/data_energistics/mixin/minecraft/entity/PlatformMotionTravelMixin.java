/*
 * Takes over `travel` for players whose platform-motion state is locked, or who have platform
 * flight while also flying. Their velocity is set from the stored input only. The permit counter
 * is raised around the write so that `PlatformMotionEntityMixin` lets it through. Vanilla travel
 * is cancelled afterwards.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotion;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotionState;

import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces vanilla {@code travel} for locked or platform-flying players with motion derived
 * only from the stored input; the local player applies the movement itself.
 */
@Mixin(Player.class)
@SuppressWarnings("unused")
public abstract class PlatformMotionTravelMixin {
    @Inject(method = "travel(Lnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$inputOnly(Vec3 relative, CallbackInfo callback) {
        Player self = (Player) (Object) this;
        // Players without the attachment, or riding something, keep vanilla travel.
        if (!self.hasData(DEAttachments.PLATFORM_MOTION) || self.isPassenger()) {
            return;
        }
        PlatformMotionState motion = self.getData(DEAttachments.PLATFORM_MOTION);
        if (!motion.locked && !(motion.flying && self.getAbilities().flying)) {
            return;
        }
        // Raises the counter that the velocity hook checks for locked players; frozen players
        // still reject the write.
        motion.permits++;
        try {
            self.setDeltaMovement(PlatformMotion.inputMotion(self, motion.input));
            // Only the client-side local player runs `move` here; other copies of the player are
            // not moved by this hook.
            if (self.isLocalPlayer()) {
                self.move(MoverType.SELF, self.getDeltaMovement());
            }
            if (self.noPhysics) {
                self.setOnGround(false);
            }
            self.resetFallDistance();
            self.calculateEntityAnimation(false);
        } finally {
            // Decrementing in `finally` keeps the counter balanced if any step throws, so a lock
            // cannot stay open.
            motion.permits--;
        }
        callback.cancel();
    }
}
