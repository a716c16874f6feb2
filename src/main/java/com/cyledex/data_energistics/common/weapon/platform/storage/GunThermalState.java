/*
 * Snapshot of a gun's heat at time updatedAt, plus readyAt and an overheated flag. Present heat is
 * derived on demand from elapsed time rather than updated every step.
 */
package com.cyledex.data_energistics.common.weapon.platform.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record GunThermalState(double heat, long updatedAt, long readyAt, boolean overheated) {
    public static final GunThermalState COLD = new GunThermalState(0, 0, 0, false);
    /**
     * Decoding rejects heat outside 0 to 100.
     */
    public static final Codec<GunThermalState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.doubleRange(0, 100).fieldOf("heat").forGetter(GunThermalState::heat),
            Codec.LONG.fieldOf("updated_at").forGetter(GunThermalState::updatedAt),
            Codec.LONG.fieldOf("ready_at").forGetter(GunThermalState::readyAt),
            Codec.BOOL.fieldOf("overheated").forGetter(GunThermalState::overheated)
    ).apply(i, GunThermalState::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, GunThermalState> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /**
     * Heat falls linearly at cooling per time unit since updatedAt, and is clamped at zero.
     * Example: heat 50, 10 units later, cooling 2 gives 30; overheated, the rate becomes 2 / 1.38
     * ≈ 1.449, giving about 35.5. If now is before updatedAt, elapsed time clamps to zero, so heat
     * never rises here.
     */
    public double currentHeat(long now, double cooling) {
        // An overheated gun cools down more slowly
        if (overheated)
            cooling /= 1.38;
        return Math.max(0, heat - Math.max(0, now - updatedAt) * cooling);
    }
}
