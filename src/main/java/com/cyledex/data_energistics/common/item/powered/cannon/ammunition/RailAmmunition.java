/*
 * Names the four rail ammunition kinds with their serialized ids and base damage, and gives codecs
 * to store and send them. damage scales the base by the number of installed cards.
 */
package com.cyledex.data_energistics.common.item.powered.cannon.ammunition;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * What a rail shot is loaded with. Each kind has its own base damage; every installed card (at most
 * two) adds half of that base again.
 */
public enum RailAmmunition implements StringRepresentable {
    /** Chains through nearby living entities instead of striking one target. */
    FE("fe", 12.0F),
    /** Slows the target; with two cards also adds part of its missing health. */
    HEAVY("heavy", 30.0F),
    /** Sets the target burning. */
    BLAZE("blaze", 20.0F),
    /** Stacks radix redundancy layers on the target. */
    DATA("data", 16.0F);

    public static final Codec<RailAmmunition> CODEC = StringRepresentable.fromEnum(RailAmmunition::values);
    /**
     * Sent as its ordinal, so reordering the constants changes what peers decode. An index past
     * the last constant throws on reading.
     */
    public static final StreamCodec<ByteBuf, RailAmmunition> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(index -> values()[index], RailAmmunition::ordinal);

    private final String name;
    private final float baseDamage;

    RailAmmunition(String name, float baseDamage) {
        this.name = name;
        this.baseDamage = baseDamage;
    }

    /** Base damage plus half of it per card: 0 cards give the base, 2 cards twice the base. */
    public float damage(int cards) {
        // For example, HEAVY with one card gives 30 × 1.5 = 45, and BLAZE with two gives 20 × 2 =
        // 40.
        return baseDamage * (1.0F + 0.5F * cards);
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
