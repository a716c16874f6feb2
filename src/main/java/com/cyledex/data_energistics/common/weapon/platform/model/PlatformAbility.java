package com.cyledex.data_energistics.common.weapon.platform.model;

import com.cyledex.data_energistics.Data_Energistics;
import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

/**
 * Abilities of the weapon platform. Each ability's flag is the bit of its ordinal, and {@link #FLAGS_CODEC} accepts any combination of
 * these flags.
 */
public enum PlatformAbility {
    SHIELD("shield", 0),
    NIGHT_VISION("night_vision", 32),
    FLIGHT("flight", 256),
    MOVEMENT_PROTECTION("movement_protection", 512),
    NOCLIP("noclip", 1024),
    PROSPECTING("prospecting", 256),
    DOMAIN("domain", 64_800),
    SATIETY("satiety", 32),
    ARMOR("armor", 32),
    SUFFOCATION_PROTECTION("suffocation_protection", 32),
    KEEP_INVENTORY("keep_inventory", 0);

    /**
     * One bit per constant: eleven abilities give the range 0 to 2047 (1 << 11, minus 1). Values
     * outside it fail to decode.
     */
    public static final Codec<Integer> FLAGS_CODEC = Codec.intRange(0, (1 << values().length) - 1);

    public final String id;
    public final ResourceLocation research;
    public final int energy;
    public final int flag;

    PlatformAbility(String id, int energy) {
        this.id = id;
        this.energy = energy;
        // Flags follow declaration order, so inserting or reordering constants changes the meaning
        // of stored flag values.
        this.flag = 1 << ordinal();
        this.research = Data_Energistics.id("biochip/specialized/weapon_platform/" + id);
    }
}
