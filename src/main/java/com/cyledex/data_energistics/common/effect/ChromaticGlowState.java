/*
 * Immutable glow color plus expiry game time, with a codec that saves them under the keys color
 * and until.
 */
package com.cyledex.data_energistics.common.effect;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Glow color and the game time at which it expires.
 */
public record ChromaticGlowState(int color, long until) {
    /**
     * EMPTY uses color -1, the same value that color lookups return for no glow.
     */
    public static final ChromaticGlowState EMPTY = new ChromaticGlowState(-1, 0);
    public static final Codec<ChromaticGlowState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("color").forGetter(ChromaticGlowState::color),
            Codec.LONG.fieldOf("until").forGetter(ChromaticGlowState::until)
    ).apply(i, ChromaticGlowState::new));
}
