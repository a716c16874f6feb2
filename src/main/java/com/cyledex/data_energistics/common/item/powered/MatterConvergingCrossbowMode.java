/*
 * Lists the crossbow's modes, each with one string used as its saved id, its translation suffix
 * and its research path. byId turns a saved string back into a mode.
 */
package com.cyledex.data_energistics.common.item.powered;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.resources.ResourceLocation;

/** The Matter Converging Crossbow's firing modes; each is unlocked on the star shard by its own research. */
public enum MatterConvergingCrossbowMode {
    GRENADE("grenade"),
    RAIL("rail"),
    CROSSBOW("crossbow");

    private final String nameKey;
    private final ResourceLocation researchId;

    MatterConvergingCrossbowMode(String nameKey) {
        this.nameKey = nameKey;
        // For RAIL, the research id is built by Data_Energistics.id from weapon_mode/rail.
        this.researchId = Data_Energistics.id("weapon_mode/" + nameKey);
    }

    /** The value kept in the crossbow's mode component. */
    public String id() {
        // This is the same string as nameKey, so renaming a constant's key changes the saved value
        // too, and stacks saved with the old key read as GRENADE.
        return nameKey;
    }

    /** The mode with this id; an unknown id reads as GRENADE. */
    public static MatterConvergingCrossbowMode byId(String id) {
        // A plain search over the three constants.
        for (MatterConvergingCrossbowMode mode : values()) {
            if (mode.nameKey.equals(id)) {
                return mode;
            }
        }
        return GRENADE;
    }

    public String nameKey() {
        return nameKey;
    }

    public ResourceLocation researchId() {
        return researchId;
    }
}
