/*
 * Saved state of a cannon bolt, stored and loaded through a single map codec keyed by snake_case
 * names. Ranged codecs reject loaded data in several cases: negative fragment damage, distance,
 * pierce level, consumed pierce count or energy card count, and singularity ticks outside 0 to 10.
 * Color, the flags and the shot are stored as given. Rail shot and homing target are optional keys
 * that are simply left out when empty.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.item.ItemStack;

public record CannonBoltState(
        CannonShot shot,
        Optional<RailShot> railShot,
        boolean modernEffects,
        float fragmentDamage,
        int singularityTicks,
        double traveledDistance,
        int color,
        int pierceLevel,
        int consumedPierceCount,
        boolean homing,
        boolean critical,
        Optional<UUID> homingTarget,
        int energyCards,
        ItemStack weapon
) {
    /**
     * Keys do not always match component names: traveled distance is stored as "distance" and
     * consumed pierce count as "consumed_pierce", so renaming a key breaks existing saves.
     * Decoding fails when a required key is missing or a value is out of range. The weapon uses
     * the optional item codec, so an empty stack can be stored.
     */
    public static final Codec<CannonBoltState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            CannonShot.CODEC.fieldOf("shot").forGetter(CannonBoltState::shot),
            RailShot.CODEC.optionalFieldOf("rail_shot").forGetter(CannonBoltState::railShot),
            Codec.BOOL.fieldOf("modern_effects").forGetter(CannonBoltState::modernEffects),
            Codec.floatRange(0, Float.MAX_VALUE).fieldOf("fragment_damage").forGetter(CannonBoltState::fragmentDamage),
            Codec.intRange(0, 10).fieldOf("singularity_ticks").forGetter(CannonBoltState::singularityTicks),
            Codec.doubleRange(0, Double.MAX_VALUE).fieldOf("distance").forGetter(CannonBoltState::traveledDistance),
            Codec.INT.fieldOf("color").forGetter(CannonBoltState::color),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("pierce_level").forGetter(CannonBoltState::pierceLevel),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("consumed_pierce").forGetter(CannonBoltState::consumedPierceCount),
            Codec.BOOL.fieldOf("homing").forGetter(CannonBoltState::homing),
            Codec.BOOL.fieldOf("critical").forGetter(CannonBoltState::critical),
            UUIDUtil.CODEC.optionalFieldOf("homing_target").forGetter(CannonBoltState::homingTarget),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("energy_cards").forGetter(CannonBoltState::energyCards),
            ItemStack.OPTIONAL_CODEC.fieldOf("weapon").forGetter(CannonBoltState::weapon)
    ).apply(instance, CannonBoltState::new));
}
