/*
 * Collects a platform's ability, shield, cooldown, prospecting and HUD settings for the client.
 * Most values are data components on the platform stack. The reboot cooldown and stasis domain
 * timers instead come from per-server saved data keyed by the player's UUID. The codec enforces
 * tick ranges on those timers, and PlatformSnapshot embeds the result.
 */
package com.cyledex.data_energistics.common.weapon.platform.protocol;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomainSavedData;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.ProspectingFilters;
import com.cyledex.data_energistics.common.weapon.platform.runtime.PlatformRuntime;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldAppearance;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldState;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformAbilitySettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformHudSettings;
import com.cyledex.data_energistics.common.world.reboot.RebootCooldownSavedData;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * The active field is an ability bit set. The three int timers are tick counts read from saved
 * data, not from the platform stack.
 */
public record PlatformSystemsSnapshot(
        PlatformAbilitySettings settings,
        int active,
        ShieldState shield,
        ShieldUpgrades shieldUpgrades,
        int rebootCooldown,
        int domainRemaining,
        int domainCooldown,
        ProspectingFilters prospecting,
        PlatformHudSettings hud,
        ShieldAppearance shieldAppearance
) {
    /**
     * Neutral state with every timer at zero and every sub-record at its default, used as a
     * fallback.
     */
    public static final PlatformSystemsSnapshot EMPTY = new PlatformSystemsSnapshot(PlatformAbilitySettings.DEFAULT,
            0, ShieldState.EMPTY, ShieldUpgrades.BASE, 0, 0, 0, ProspectingFilters.DEFAULT, PlatformHudSettings.DEFAULT,
            ShieldAppearance.DEFAULT);
    /**
     * Timer limits are 0 to 6000 for the reboot cooldown, 0 to 1200 for domain time remaining, and
     * 0 to 4000 for the domain cooldown. A value outside its range fails to encode or decode. The
     * active bits use PlatformAbility.FLAGS_CODEC rather than a plain int codec.
     */
    public static final Codec<PlatformSystemsSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            PlatformAbilitySettings.CODEC.fieldOf("settings").forGetter(PlatformSystemsSnapshot::settings),
            PlatformAbility.FLAGS_CODEC.fieldOf("active").forGetter(PlatformSystemsSnapshot::active),
            ShieldState.CODEC.fieldOf("shield").forGetter(PlatformSystemsSnapshot::shield),
            ShieldUpgrades.CODEC.fieldOf("shield_upgrades").forGetter(PlatformSystemsSnapshot::shieldUpgrades),
            Codec.intRange(0, 6000)
                    .fieldOf("reboot_cooldown").forGetter(PlatformSystemsSnapshot::rebootCooldown),
            Codec.intRange(0, 1200)
                    .fieldOf("domain_remaining").forGetter(PlatformSystemsSnapshot::domainRemaining),
            Codec.intRange(0, 4000)
                    .fieldOf("domain_cooldown").forGetter(PlatformSystemsSnapshot::domainCooldown),
            ProspectingFilters.CODEC.fieldOf("prospecting").forGetter(PlatformSystemsSnapshot::prospecting),
            PlatformHudSettings.CODEC.fieldOf("hud").forGetter(PlatformSystemsSnapshot::hud),
            ShieldAppearance.CODEC.fieldOf("shield_appearance").forGetter(PlatformSystemsSnapshot::shieldAppearance)
    ).apply(instance, PlatformSystemsSnapshot::new));

    /**
     * Requires a server-side player, since every timer lookup goes through
     * serverLevel().getServer().
     */
    public static PlatformSystemsSnapshot capture(PlatformRuntime runtime) {
        // The active bits are the runtime's active mask ORed with the shield flag whenever the
        // stored shield state reports active. For example, a mask without the shield bit still
        // shows the shield as active if the PLATFORM_SHIELD component is active. Shield upgrades
        // are read from the chip in inventory slot 8.
        return new PlatformSystemsSnapshot(
                runtime.platform.getOrDefault(DEDataComponents.PLATFORM_ABILITIES, PlatformAbilitySettings.DEFAULT),
                runtime.abilities.active | (runtime.platform.getOrDefault(DEDataComponents.PLATFORM_SHIELD,
                        ShieldState.EMPTY).active() ? PlatformAbility.SHIELD.flag : 0),
                runtime.platform.getOrDefault(DEDataComponents.PLATFORM_SHIELD, ShieldState.EMPTY),
                ShieldUpgrades.of(runtime.inventory.getStackInSlot(8)),
                RebootCooldownSavedData.get(runtime.player.serverLevel().getServer())
                        .remaining(runtime.player.serverLevel().getServer(), runtime.player.getUUID()),
                StasisDomainSavedData.get(runtime.player.serverLevel().getServer())
                        .remaining(runtime.player.serverLevel().getServer(), runtime.player.getUUID()),
                StasisDomainSavedData.get(runtime.player.serverLevel().getServer())
                        .cooldown(runtime.player.serverLevel().getServer(), runtime.player.getUUID()),
                runtime.platform.getOrDefault(DEDataComponents.PLATFORM_PROSPECTING, ProspectingFilters.DEFAULT),
                runtime.platform.getOrDefault(DEDataComponents.PLATFORM_HUD_SETTINGS, PlatformHudSettings.DEFAULT),
                runtime.platform.getOrDefault(DEDataComponents.PLATFORM_SHIELD_APPEARANCE, ShieldAppearance.DEFAULT)
        );
    }
}
