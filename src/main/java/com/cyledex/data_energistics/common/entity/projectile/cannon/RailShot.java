/*
 * Describes one rail launch as a record checked when it is built. The compact constructor
 * validates every path: direct construction, CODEC and STREAM_CODEC.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import com.cyledex.data_energistics.common.item.powered.cannon.ammunition.RailAmmunition;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A rail launch: the ammunition fired, the cards installed (0 to 2) and the charge reached (0 to 1).
 */
public record RailShot(RailAmmunition ammunition, int cards, float charge) {
    /** Decoding rejects card counts outside 0 to 2 and charges outside 0 to 1. */
    public static final Codec<RailShot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RailAmmunition.CODEC.fieldOf("ammunition").forGetter(RailShot::ammunition),
            Codec.intRange(0, 2).fieldOf("cards").forGetter(RailShot::cards),
            Codec.floatRange(0.0F, 1.0F).fieldOf("charge").forGetter(RailShot::charge)
    ).apply(instance, RailShot::new));
    /**
     * Cards are sent as a var-int after the ammunition, and the charge as a float last.
     */
    public static final StreamCodec<ByteBuf, RailShot> STREAM_CODEC = StreamCodec.composite(
            RailAmmunition.STREAM_CODEC,
            RailShot::ammunition,
            ByteBufCodecs.VAR_INT,
            RailShot::cards,
            ByteBufCodecs.FLOAT,
            RailShot::charge,
            RailShot::new
    );

    public RailShot {
        // The negated range test also rejects a NaN charge. Both codecs build through this
        // constructor, so a packet with 3 cards or charge 1.5 throws here on decoding.
        if (cards < 0 || cards > 2 || !(charge >= 0.0F && charge <= 1.0F)) {
            throw new IllegalArgumentException("Invalid rail shot: " + cards + " cards, charge " + charge);
        }
    }
}
