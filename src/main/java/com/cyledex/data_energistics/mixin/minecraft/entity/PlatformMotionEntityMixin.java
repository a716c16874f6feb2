/*
 * Gates entity motion on the platform-motion and stasis checks. The `move` hook cancels movement
 * for blocked entities. For noclip entities it cancels any move that would leave the world border,
 * and otherwise turns physics off. The `setPosRaw` hook cancels position writes for blocked
 * entities. The velocity hook turns velocity changes on frozen entities into deferred impacts on
 * the server. It then drops the write for frozen entities, and for locked ones whose permit
 * counter is zero. `PlatformMotionTravelMixin` raises that counter.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotion;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotionState;
import com.cyledex.data_energistics.common.weapon.platform.domain.DeferredImpact;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomainSavedData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gates raw movement, raw position writes and velocity writes on the base {@link Entity}.
 * Blocked entities cannot move or be repositioned; frozen entities defer velocity changes as
 * impacts; locked entities only accept velocity while a motion permit is held.
 */
@Mixin(Entity.class)
@SuppressWarnings("unused")
public abstract class PlatformMotionEntityMixin {
    @Inject(method = "move", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$movement(MoverType mover, Vec3 movement, CallbackInfo callback) {
        Entity self = (Entity) (Object) this;
        if (PlatformMotion.blocked(self)) {
            callback.cancel();
        } else if (PlatformMotion.noclip(self)) {
            // The bounding box is shifted by the whole requested movement, so a move that would
            // end partly outside the border is cancelled outright rather than clipped.
            if (!self.level().getWorldBorder().isWithinBounds(self.getBoundingBox().move(movement))) {
                callback.cancel();
            } else {
                // With `noPhysics` set, vanilla `move` skips collision; nothing here sets it back
                // to false.
                self.noPhysics = true;
            }
        }
    }

    @Inject(method = "setPosRaw", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$position(double x, double y, double z, CallbackInfo callback) {
        if (PlatformMotion.blocked((Entity) (Object) this)) {
            callback.cancel();
        }
    }

    @Inject(method = "setDeltaMovement(Lnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$velocity(Vec3 velocity, CallbackInfo callback) {
        Entity self = (Entity) (Object) this;
        boolean frozen = DomainStasis.frozen(self);
        if (frozen && self.level() instanceof ServerLevel level) {
            // Only the change against the current velocity is deferred. For example, a write of
            // (0.5, 0, 0) over a current (0.2, 0, 0) stores a push of (0.3, 0, 0).
            Vec3 impact = velocity.subtract(self.getDeltaMovement());
            if (impact.lengthSqr() > 0.0D) {
                StasisDomainSavedData.get(level.getServer()).defer(self, new DeferredImpact.Push(impact));
            }
        }
        // Reads as `frozen || (locked && permits == 0)`: a frozen entity rejects every velocity
        // write, even on the client where nothing is deferred, while a locked one accepts writes
        // only inside a permit.
        if (frozen || PlatformMotion.locked(self) && self.getData(DEAttachments.PLATFORM_MOTION).permits == 0) {
            callback.cancel();
        }
    }
}
