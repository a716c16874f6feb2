/*
 * Picks a floating gun's form from the research recorded on its form stack, and holds each form's
 * fixed stats. of checks every form other than NORMAL for its research identifier. It keeps NORMAL
 * when nothing matches and throws as soon as a second match turns up.
 */
package com.cyledex.data_energistics.common.weapon.platform.model;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The floating gun forms. A gun is NORMAL unless exactly one other form's research is present on it; more than one is rejected.
 */
public enum GunForm {
    NORMAL("normal", 6, 10, 240, 10),
    SNIPER("sniper", 24, 40, 1600, 30),
    PLASMA("plasma", 8, 20, 800, 18),
    GRENADE("grenade", 14, 30, 1200, 25),
    MEDICAL("medical", 0, 10, 240, 10);

    public final String id;
    public final float damage;
    public final int interval;
    public final int energy;
    public final int heat;
    public final ResourceLocation researchId;

    GunForm(String id, float damage, int interval, int energy, int heat) {
        this.id = id;
        this.damage = damage;
        this.interval = interval;
        this.energy = energy;
        this.heat = heat;
        // Each form's research lives under floating_gun/form/ plus its id, so SNIPER checks
        // floating_gun/form/sniper.
        this.researchId = Data_Energistics.id("floating_gun/form/" + id);
    }

    public static GunForm of(ItemStack form) {
        var upgrades = ItemResearchUpgrades.of(form).ids();
        var result = NORMAL;
        for (var candidate : values()) {
            if (candidate != NORMAL && upgrades.contains(candidate.researchId)) {
                // With sniper and plasma research both present, SNIPER is taken first and PLASMA
                // then throws. NORMAL's own research is never checked, so it cannot cause a
                // conflict.
                if (result != NORMAL)
                    throw new IllegalArgumentException("Conflicting floating gun forms");
                result = candidate;
            }
        }
        return result;
    }
}
