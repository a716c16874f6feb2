/*
 * Defines the four anvil upgrades, each tied to a research id and a translation key. Their on/off
 * state is packed into one int bit mask, in which each constant owns the bit at its ordinal.
 */
package com.cyledex.data_energistics.common.anvil;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.resources.ResourceLocation;

public enum DigitalAnvilUpgrade {
    FIXED_PENALTY("fixed_penalty"),
    UNRESTRICTED_TYPES("unrestricted_types"),
    UNRESTRICTED_LEVELS("unrestricted_levels"),
    COPY_ENCHANTMENTS("copy_enchantments");

    private final String key;
    private final ResourceLocation researchId;

    DigitalAnvilUpgrade(String key) {
        this.key = key;
        researchId = Data_Energistics.id("me_digital_anvil/" + key);
    }

    public ResourceLocation researchId() {
        return researchId;
    }

    public String translationKey() {
        return "research.data_energistics.me_digital_anvil." + key;
    }

    public int mask() {
        // The bit comes from declaration order, so reordering constants changes what existing mask
        // values mean; e.g. COPY_ENCHANTMENTS is 1 << 3 = 8.
        return 1 << ordinal();
    }

    public boolean enabled(int mask) {
        // A mask of 0 enables no upgrade.
        return (mask & mask()) != 0;
    }
}
