// Stand-in for Goety's MainConfig: its common config values (only those asked for).
package com.Polarice3.Goety.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MainConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Soul energy a slain mob gives before any multiplier. */
    public static final ModConfigSpec.IntValue DefaultSoulGiven = BUILDER.defineInRange("defaultSoulGiven", 1, 0, Integer.MAX_VALUE);
    /** Multiplies the soul energy taken from kills. */
    public static final ModConfigSpec.IntValue SoulTakenMultiplier = BUILDER.defineInRange("soulTakenMultiplier", 1, 0, Integer.MAX_VALUE);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private MainConfig() {
    }
}
