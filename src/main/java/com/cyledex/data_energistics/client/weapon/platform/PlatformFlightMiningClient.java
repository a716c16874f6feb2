package com.cyledex.data_energistics.client.weapon.platform;

import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformFlightMining;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Changes the local player's block break speed while the platform's flight ability is active and
 * the player is airborne or has their eyes in water. Creative players who break instantly and
 * spectators are skipped. The current speed, both conditions and the submerged mining speed
 * attribute are passed to PlatformFlightMining.withoutMovementPenalties.
 */
public final class PlatformFlightMiningClient {
    @SubscribeEvent
    public void breakSpeed(PlayerEvent.BreakSpeed event) {
        // Only the client's own player is handled; other entities raising this event are left
        // alone.
        if (!(event.getEntity() instanceof LocalPlayer player) || player.getAbilities().instabuild
                || player.isSpectator()) return;
        boolean airborne = !player.onGround();
        boolean submerged = player.isEyeInFluidType(NeoForgeMod.WATER_TYPE.value());
        if (!airborne && !submerged) return;
        // The flight ability counts only when its bit is set in the active systems mask of the
        // last received snapshot.
        if ((PlatformClientState.snapshot.systems().active() & PlatformAbility.FLIGHT.flag) == 0) return;
        event.setNewSpeed(PlatformFlightMining.withoutMovementPenalties(
                event.getNewSpeed(), airborne, submerged,
                player.getAttributeValue(Attributes.SUBMERGED_MINING_SPEED)));
    }
}
