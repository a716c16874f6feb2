/*
 * Record carrying one mounted gun's state, paired with a Codec that writes each component under a
 * fixed key. PlatformSnapshot.capture builds one of these for every occupied gun slot.
 */
package com.cyledex.data_energistics.common.weapon.platform.protocol;

import com.cyledex.data_energistics.common.weapon.platform.storage.GunSettings;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The ItemStack is held as given. The component named actualAmmunition is serialized under the
 * shorter key "actual".
 */
public record GunSnapshot(
        int slot,
        ItemStack item,
        GunSettings settings,
        double heat,
        boolean overheated,
        int actualAmmunition,
        int target,
        String state,
        int flight,
        Vec3 origin,
        Vec3 destination
) {
    /**
     * Decoding and encoding fail outside these ranges: slot 0 to 7, heat 0.0 to 100.0, and actual
     * ammunition 0 to 4. Capture fills the actual field from an enum ordinal, so that ordinal must
     * stay at or below 4. The fields target, flight and state are unbounded.
     */
    public static final Codec<GunSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(0, 7).fieldOf("slot").forGetter(GunSnapshot::slot),
            ItemStack.CODEC.fieldOf("item").forGetter(GunSnapshot::item),
            GunSettings.CODEC.fieldOf("settings").forGetter(GunSnapshot::settings),
            Codec.doubleRange(0.0, 100.0).fieldOf("heat").forGetter(GunSnapshot::heat),
            Codec.BOOL.fieldOf("overheated").forGetter(GunSnapshot::overheated),
            Codec.intRange(0, 4).fieldOf("actual").forGetter(GunSnapshot::actualAmmunition),
            Codec.INT.fieldOf("target").forGetter(GunSnapshot::target),
            Codec.STRING.fieldOf("state").forGetter(GunSnapshot::state),
            Codec.INT.fieldOf("flight").forGetter(GunSnapshot::flight),
            Vec3.CODEC.fieldOf("origin").forGetter(GunSnapshot::origin),
            Vec3.CODEC.fieldOf("destination").forGetter(GunSnapshot::destination)
    ).apply(instance, GunSnapshot::new));
}
