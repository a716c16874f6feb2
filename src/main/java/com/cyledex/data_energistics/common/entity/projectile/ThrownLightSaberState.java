/*
 * Saves and restores a thrown saber's flight as one record: shot, distance travelled, damage and
 * homing flags, energy card count and weapon stack. CODEC checks each field when it reads it.
 */
package com.cyledex.data_energistics.common.entity.projectile;

import com.cyledex.data_energistics.common.entity.projectile.cannon.CannonShot;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

/** Persisted data for a saber in flight. */
public record ThrownLightSaberState(
        CannonShot shot,
        double traveledDistance,
        boolean dealtDamage,
        boolean homing,
        int energyCards,
        ItemStack weapon) {
    /**
     * Travel distance must be finite and zero or more, and energy cards must not be negative.
     * Either fault makes the parse fail. The optional item codec lets the weapon be an empty
     * stack.
     */
    public static final Codec<ThrownLightSaberState> CODEC = RecordCodecBuilder.create(i -> i.group(
            CannonShot.CODEC.fieldOf("shot").forGetter(ThrownLightSaberState::shot),
            Codec.DOUBLE.validate(v -> Double.isFinite(v) && v >= 0
                            ? DataResult.success(v) : DataResult.error(() -> "Invalid saber travel distance"))
                    .fieldOf("traveled_distance").forGetter(ThrownLightSaberState::traveledDistance),
            Codec.BOOL.fieldOf("dealt_damage").forGetter(ThrownLightSaberState::dealtDamage),
            Codec.BOOL.fieldOf("homing").forGetter(ThrownLightSaberState::homing),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("energy_cards").forGetter(ThrownLightSaberState::energyCards),
            ItemStack.OPTIONAL_CODEC.fieldOf("weapon").forGetter(ThrownLightSaberState::weapon)
    ).apply(i, ThrownLightSaberState::new));
}
