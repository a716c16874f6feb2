/*
 * Refund owed for a fired shot: a frequency, an ammunition type, an energy amount and an item
 * amount. The constructor validates the bounds, so both decoding and direct construction go
 * through the same check.
 */
package com.cyledex.data_energistics.common.weapon.platform.storage;

import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ShotRefund(long frequency, GunAmmunition ammunition, double energy, long amount) {
    /**
     * Amount is encoded as an int from 0 to 1000 and widened to long on decode. Math.toIntExact on
     * encode cannot overflow, because the constructor caps amount at 1000 or at the ammunition's
     * amount.
     */
    public static final Codec<ShotRefund> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.fieldOf("Frequency").forGetter(ShotRefund::frequency),
            Codec.intRange(0, 4).xmap(id -> GunAmmunition.values()[id], GunAmmunition::ordinal).fieldOf("Ammunition").forGetter(ShotRefund::ammunition),
            Codec.doubleRange(0, 100000.0).fieldOf("Energy").forGetter(ShotRefund::energy),
            Codec.intRange(0, 1000).xmap(Integer::longValue, Math::toIntExact).fieldOf("Amount").forGetter(ShotRefund::amount)
    ).apply(i, ShotRefund::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShotRefund> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public ShotRefund {
        // Energy must be finite and within 0 to 100000. Amount may reach 1000 for DATA_FLOW,
        // otherwise at most that ammunition's amount; anything else throws.
        if (!Double.isFinite(energy) || energy < 0 || energy > 100000.0 || amount < 0 || amount > (ammunition == GunAmmunition.DATA_FLOW ? 1000L : ammunition.amount))
            throw new IllegalArgumentException("Invalid platform shot refund");
    }
}
