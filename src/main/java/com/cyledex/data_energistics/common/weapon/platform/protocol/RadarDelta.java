/*
 * Incremental update for a radar target list. It carries a reset flag, up to 128 changed target
 * snapshots, and a list of removed int values, with STREAM_CODEC wrapping the Codec for network
 * use.
 */
package com.cyledex.data_energistics.common.weapon.platform.protocol;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Decoded lists are mutable fastutil lists wrapping the decoded values.
 */
public record RadarDelta(boolean reset, ObjectList<TargetSnapshot> changed, IntList removed) {
    /**
     * The changed list is capped at 128 entries, and encoding or decoding fails beyond that. The
     * removed list has no size limit.
     */
    public static final Codec<RadarDelta> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("reset").forGetter(RadarDelta::reset),
            TargetSnapshot.CODEC.listOf(0, 128).<ObjectList<TargetSnapshot>>xmap(ObjectArrayList::new, values -> values)
                    .fieldOf("changed").forGetter(RadarDelta::changed),
            Codec.INT.listOf().<IntList>xmap(IntArrayList::new, values -> values)
                    .fieldOf("removed").forGetter(RadarDelta::removed)
    ).apply(instance, RadarDelta::new));
    /**
     * Registry-aware wrapping so the TargetSnapshot entries can be written to a packet buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RadarDelta> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);
}
