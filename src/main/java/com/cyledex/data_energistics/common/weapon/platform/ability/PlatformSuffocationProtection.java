/*
 * Event handler that makes a server player invulnerable to drowning and in-wall damage while their
 * platform runtime has the SUFFOCATION_PROTECTION bit set in active. Other damage types, and
 * players without a runtime, go through the normal check.
 */
package com.cyledex.data_energistics.common.weapon.platform.ability;

import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.runtime.WeaponPlatformTicker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;

/** Prevents suffocation and drowning while Suffocation Protection is active. */
public final class PlatformSuffocationProtection {
    @SubscribeEvent
    public void check(final EntityInvulnerabilityCheckEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getSource().is(DamageTypes.DROWN) && !event.getSource().is(DamageTypes.IN_WALL)) return;
        final var runtime = WeaponPlatformTicker.runtime(player);
        // Only ever sets invulnerable to true and never clears a result another handler set.
        if (runtime != null && (runtime.abilities.active & PlatformAbility.SUFFOCATION_PROTECTION.flag) != 0) {
            event.setInvulnerable(true);
        }
    }
}
