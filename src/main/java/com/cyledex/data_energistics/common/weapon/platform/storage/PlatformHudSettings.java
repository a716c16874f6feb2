/*
 * HUD layout: visible holds one bit per HudModule ordinal, and fields holds one bitmask per module
 * giving which of its fields are shown. The codec checks each module's mask against the fields
 * that module supports.
 */
package com.cyledex.data_energistics.common.weapon.platform.storage;

import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.ints.IntLists;

import java.util.function.Function;

public record PlatformHudSettings(
        int visible,
        IntList fields
) {
    /**
     * 63 sets all six visibility bits; the six field masks follow module ordinal order.
     */
    public static final PlatformHudSettings DEFAULT = new PlatformHudSettings(63, IntList.of(0b111, 0b110001, 0b111, 0b1111001111, 0b111, 0b11));
    /**
     * Exactly six entries of 0 to 1023 are required. Example for validate: module fields 0b111
     * with stored 0b1001 gives 0b1001 & ~0b111 = 0b1000, so decoding fails.
     */
    public static final Codec<PlatformHudSettings> CODEC = RecordCodecBuilder.<PlatformHudSettings>create(i -> i.group(
            Codec.intRange(0, 63).fieldOf("visible").forGetter(PlatformHudSettings::visible),
            Codec.intRange(0, 1023).listOf(6, 6)
                    .<IntList>xmap(IntArrayList::new, Function.identity())
                    .fieldOf("fields").forGetter(PlatformHudSettings::fields)
    ).apply(i, PlatformHudSettings::new)).validate(value -> {
        // Each module may only enable the fields it supports
        for (var module : HudModule.values())
            if ((value.fields.getInt(module.ordinal()) & ~module.fields) != 0)
                return DataResult.error(() -> "Invalid HUD fields for " + module);
        return DataResult.success(value);
    });

    public PlatformHudSettings {
        // The list is copied and wrapped unmodifiable, so the record cannot be changed through the
        // passed list or the accessor.
        fields = IntLists.unmodifiable(new IntArrayList(fields));
    }

    public boolean visible(HudModule module) {
        // Tests bit number ordinal; a module with ordinal 2 checks mask 4.
        return (visible & (1 << module.ordinal())) != 0;
    }
}
