/*
 * Static checks for whether a player's movement is blocked or noclipping, plus the conversion of a
 * packed input bit field into a velocity. locked and noclip read the PlatformMotionState
 * attachment that PlatformAbilityRuntime fills each tick, and return false for non-players and for
 * entities without it. inputMotion reads the same state for the sprint flight speed.
 */
package com.cyledex.data_energistics.common.weapon.platform.ability;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Movement predicates and input-driven motion for the weapon platform. */
public final class PlatformMotion {
    private PlatformMotion() {
    }

    public static boolean locked(final Entity entity) {
        return entity instanceof Player && entity.hasData(DEAttachments.PLATFORM_MOTION)
                && entity.getData(DEAttachments.PLATFORM_MOTION).locked;
    }

    /**
     * Domain stasis blocks any entity. Otherwise only a locked player whose permits count is zero
     * is blocked.
     */
    public static boolean blocked(final Entity entity) {
        return DomainStasis.frozen(entity)
                || locked(entity) && entity.getData(DEAttachments.PLATFORM_MOTION).permits == 0;
    }

    public static boolean noclip(final Entity entity) {
        return entity instanceof Player && entity.hasData(DEAttachments.PLATFORM_MOTION)
                && entity.getData(DEAttachments.PLATFORM_MOTION).noclip;
    }

    public static Vec3 inputMotion(final Player player, final int input) {
        // Input bits: forward, back, left, right, up, down, sprint.
        double forward = ((input & 1) != 0 ? 1 : 0)
                - ((input & 2) != 0 ? 1 : 0);
        double sideways = ((input & 4) != 0 ? 1 : 0)
                - ((input & 8) != 0 ? 1 : 0);
        double vertical = ((input & 0x10) != 0 ? 1 : 0)
                - ((input & 0x20) != 0 ? 1 : 0);
        var motion = new Vec3(sideways, vertical, forward);
        // Opposite keys cancel. Forward plus left gives (1,0,1), whose squared length of 2 exceeds
        // 1, so it is normalized to about 0.707 per axis and diagonals are no faster.
        if (motion.lengthSqr() > 1.0D) motion = motion.normalize();
        // Apply the sprint bonus while flying or sprinting unless it is already present.
        final boolean sprinting = (input & 0x40) != 0 || player.isSprinting();
        final boolean flying = player.getAbilities().flying;
        final var movement = player.getAttribute(Attributes.MOVEMENT_SPEED);
        double speed = movement.getValue();
        // Adds the vanilla sprint modifier amount only when the attribute doesn't already carry
        // it, so it is never applied twice. sanitizeValue clamps the result to the attribute's
        // range.
        if ((flying || sprinting) && !movement.hasModifier(LivingEntity.SPEED_MODIFIER_SPRINTING.id())) {
            speed = movement.getAttribute().value().sanitizeValue(
                    speed * (1.0D + LivingEntity.SPEED_MODIFIER_SPRINTING.amount()));
        }
        speed *= 2.1585903083700444D;
        final var state = player.getData(DEAttachments.PLATFORM_MOTION);
        // Holding sprint while flying with the platform's flight raises speed to at least
        // maximumFlightSpeed and never lowers it.
        if (flying && state.flying && (input & 0x40) != 0) {
            speed = Math.max(speed, state.maximumFlightSpeed);
        }
        // Rotates the local vector by the player's yaw in radians so forward follows the facing
        // direction, then scales it to the speed.
        return motion.yRot((float) (-player.getYRot() * Math.PI / 180.0D)).scale(speed);
    }
}
