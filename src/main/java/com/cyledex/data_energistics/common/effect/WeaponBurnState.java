/*
 * Saved description of a burn on an entity: remaining count, cadence, damage, afterburn and decay
 * flags, decay duration and an optional owner. The codec fails on negative counts, damage or
 * durations and on a cadence above 19.
 */
package com.cyledex.data_energistics.common.effect;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * Persisted state of a weapon burn on an entity.
 */
public record WeaponBurnState(
        int remaining,
        int cadence,
        float damage,
        boolean afterburn,
        boolean decayToZero,
        int decayDuration,
        Optional<UUID> owner) {
    /**
     * EMPTY has nothing remaining, zero damage, both flags off and no owner.
     */
    public static final WeaponBurnState EMPTY = new WeaponBurnState(0, 0, 0, false, false, 0, Optional.empty());
    /**
     * decayToZero is stored under the key decay, and owner is optional, so data without an owner
     * decodes to Optional.empty.
     */
    public static final Codec<WeaponBurnState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("remaining").forGetter(WeaponBurnState::remaining),
            Codec.intRange(0, 19).fieldOf("cadence").forGetter(WeaponBurnState::cadence),
            Codec.floatRange(0, Float.MAX_VALUE).fieldOf("damage").forGetter(WeaponBurnState::damage),
            Codec.BOOL.fieldOf("afterburn").forGetter(WeaponBurnState::afterburn),
            Codec.BOOL.fieldOf("decay").forGetter(WeaponBurnState::decayToZero),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("decay_duration").forGetter(WeaponBurnState::decayDuration),
            UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(WeaponBurnState::owner)
    ).apply(i, WeaponBurnState::new));
}
