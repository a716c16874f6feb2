/*
 * Reads the research on a weapon platform chip stack and turns it into two numbers, a capacity and
 * a cooling factor. Each is summed from independent checks, so an upgrade counts whether or not
 * the others are present.
 */
package com.cyledex.data_energistics.common.weapon.platform.model;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Research identifiers of the weapon platform chip and the values derived from the research present on a chip.
 */
public final class PlatformChipUpgrades {
    /**
     * Every identifier shares the biochip/specialized/weapon_platform/ prefix in the mod's
     * namespace.
     */
    public static final ResourceLocation ROOT = Data_Energistics.id("biochip/specialized/weapon_platform/root");
    public static final ResourceLocation CAPACITY_I = Data_Energistics.id("biochip/specialized/weapon_platform/capacity_1");
    public static final ResourceLocation CAPACITY_II = Data_Energistics.id("biochip/specialized/weapon_platform/capacity_2");
    public static final ResourceLocation COOLING_I = Data_Energistics.id("biochip/specialized/weapon_platform/cooling_1");
    public static final ResourceLocation COOLING_II = Data_Energistics.id("biochip/specialized/weapon_platform/cooling_2");
    public static final ResourceLocation HUD = Data_Energistics.id("biochip/specialized/weapon_platform/tactical_hud");
    public static final ResourceLocation REBOOT = Data_Energistics.id("biochip/specialized/weapon_platform/radix_reboot");
    public static final ResourceLocation PLATFORM = Data_Energistics.id("biochip/specialized/weapon_platform/floating_gun_platform");
    public static final ResourceLocation EFFECT_SUPPRESSION = Data_Energistics.id("biochip/specialized/weapon_platform/effect_suppression");

    private PlatformChipUpgrades() {
    }

    public static int capacity(ItemStack chip) {
        var upgrades = ItemResearchUpgrades.of(chip).ids();
        // Starts at 2 and adds 2 for each of CAPACITY_I, CAPACITY_II and PLATFORM, giving 2 to 8;
        // a chip with CAPACITY_I and PLATFORM yields 6.
        return 2
                + (upgrades.contains(CAPACITY_I) ? 2 : 0)
                + (upgrades.contains(CAPACITY_II) ? 2 : 0)
                + (upgrades.contains(PLATFORM) ? 2 : 0);
    }

    public static double cooling(ItemStack chip) {
        var upgrades = ItemResearchUpgrades.of(chip).ids();
        // The base factor 0.5 grows by a fifth of itself per cooling research: none gives 0.5, one
        // gives 0.6, and both give 0.5 × 1.4 = 0.7.
        return 0.5D * (1
                + (upgrades.contains(COOLING_I) ? 0.20D : 0D)
                + (upgrades.contains(COOLING_II) ? 0.20D : 0D));
    }
}
