/*
 * Data component value for a pattern's match modes, with a Codec for saved data under the fields
 * "inputs" and "outputs" and a stream codec for network sync.
 */
package com.cyledex.data_energistics.common.crafting.pattern.matching;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The match modes of a processing pattern's slots, one digit per slot ('0' + ProcessingMatchMode
 * ordinal); a slot past the end matches exactly.
 */
public record ProcessingPatternMatching(String inputs, String outputs) {
    public static final Codec<ProcessingPatternMatching> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("inputs").forGetter(ProcessingPatternMatching::inputs),
            Codec.STRING.fieldOf("outputs").forGetter(ProcessingPatternMatching::outputs)
    ).apply(instance, ProcessingPatternMatching::new));
    /**
     * The network codec limits each string to 256 characters, so modes for more slots than that
     * fail to encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessingPatternMatching> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(256), ProcessingPatternMatching::inputs,
            ByteBufCodecs.stringUtf8(256), ProcessingPatternMatching::outputs,
            ProcessingPatternMatching::new);
}
