/*
 * One shield hit: a unit direction toward the source (zero when unknown) and the level game time,
 * both stored by CODEC.
 */
package com.cyledex.data_energistics.common.weapon.platform.shield;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.phys.Vec3;

public record ShieldImpact(Vec3 direction, long at) {
    public static final Codec<ShieldImpact> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Vec3.CODEC.fieldOf("direction").forGetter(ShieldImpact::direction),
            Codec.LONG.fieldOf("at").forGetter(ShieldImpact::at)
    ).apply(instance, ShieldImpact::new));

}
