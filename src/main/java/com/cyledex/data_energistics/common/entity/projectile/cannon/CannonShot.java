/*
 * Bundles the numbers a weapon gives its projectile. CODEC is used for save data and STREAM_CODEC
 * for spawn packets, so one record serves both storage and network.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Settings a weapon gives what it fires: damage on a hit, launch speed in blocks per tick, and the
 * distance after which the projectile is dropped.
 */
public record CannonShot(float damage, float speed, double range) {
    /** Decoding rejects negative values. */
    public static final Codec<CannonShot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.floatRange(0.0F, Float.MAX_VALUE).fieldOf("damage").forGetter(CannonShot::damage),
            Codec.floatRange(0.0F, Float.MAX_VALUE).fieldOf("speed").forGetter(CannonShot::speed),
            Codec.doubleRange(0.0D, Double.MAX_VALUE).fieldOf("range").forGetter(CannonShot::range)
    ).apply(instance, CannonShot::new));
    /**
     * Writes the fields as float, float and double in declaration order, and reads them back in
     * that same order. Neither codec enforces a link between the fields.
     */
    public static final StreamCodec<ByteBuf, CannonShot> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT,
            CannonShot::damage,
            ByteBufCodecs.FLOAT,
            CannonShot::speed,
            ByteBufCodecs.DOUBLE,
            CannonShot::range,
            CannonShot::new
    );
}
