/*
 * Event handler that restores mining speed lost to being off the ground or having the eyes in
 * water, for a server player whose platform has FLIGHT active. breakSpeed skips creative players,
 * spectators and grounded dry players, then passes the current speed through
 * withoutMovementPenalties.
 */
package com.cyledex.data_energistics.common.weapon.platform.ability;

import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.runtime.WeaponPlatformTicker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Removes vanilla mining penalties for an actively flying player. */
public final class PlatformFlightMining {
    @SubscribeEvent
    public void breakSpeed(final PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.getAbilities().instabuild || player.isSpectator()) return;

        final var airborne = !player.onGround();
        final var submerged = player.isEyeInFluidType(NeoForgeMod.WATER_TYPE.value());
        if (!airborne && !submerged) return;

        final var runtime = WeaponPlatformTicker.runtime(player);
        // The flight bit is read from PlatformAbilityRuntime.active as last set by its tick.
        if (runtime == null || (runtime.abilities.active & PlatformAbility.FLIGHT.flag) == 0) return;

        event.setNewSpeed(withoutMovementPenalties(
                event.getNewSpeed(),
                airborne,
                submerged,
                player.getAttributeValue(Attributes.SUBMERGED_MINING_SPEED)
        ));
    }

    /**
     * Both corrections combine: a speed of 2 off the ground with a submerged multiplier of 0.2
     * becomes 2×5=10, then 10/0.2=50. A multiplier of 0, or of 1 or more, is left alone, which
     * also avoids dividing by zero.
     */
    public static float withoutMovementPenalties(
            float speed,
            final boolean airborne,
            final boolean submerged,
            final double submergedMiningSpeed
    ) {
        // Multiplying by 5 cancels the vanilla one-fifth penalty for mining while not on the
        // ground.
        if (airborne) speed *= 5.0F;
        // Divide out the underwater multiplier only when it slows mining.
        if (submerged && submergedMiningSpeed > 0.0D && submergedMiningSpeed < 1.0D) {
            speed /= (float) submergedMiningSpeed;
        }
        return speed;
    }
}
