/*
 * Immutable record of one radar target, holding its health, maximum health, a layer count, display
 * color, name, bounding-box corners, per-tick velocity and line-of-sight flag. CODEC maps each
 * component to a named field so the snapshot can be serialized.
 */
package com.cyledex.data_energistics.common.weapon.platform.protocol;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.phys.Vec3;

public record TargetSnapshot(
        int entity,
        float health,
        float maximum,
        int binary,
        int color,
        Component name,
        Vec3 minimum,
        Vec3 maximumPosition,
        Vec3 velocity,
        boolean visible
) {
    /**
     * Decoding fails if "binary" falls outside 0 to 32. A missing "velocity" decodes as zero.
     * Health maximum and the box corner use the distinct keys "maximum" and "maximum_position".
     */
    public static final Codec<TargetSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("entity").forGetter(TargetSnapshot::entity),
            Codec.FLOAT.fieldOf("health").forGetter(TargetSnapshot::health),
            Codec.FLOAT.fieldOf("maximum").forGetter(TargetSnapshot::maximum),
            Codec.intRange(0, 32).fieldOf("binary").forGetter(TargetSnapshot::binary),
            Codec.INT.fieldOf("color").forGetter(TargetSnapshot::color),
            ComponentSerialization.CODEC.fieldOf("name").forGetter(TargetSnapshot::name),
            Vec3.CODEC.fieldOf("minimum").forGetter(TargetSnapshot::minimum),
            Vec3.CODEC.fieldOf("maximum_position").forGetter(TargetSnapshot::maximumPosition),
            Vec3.CODEC.optionalFieldOf("velocity", Vec3.ZERO).forGetter(TargetSnapshot::velocity),
            Codec.BOOL.fieldOf("visible").forGetter(TargetSnapshot::visible)
    ).apply(instance, TargetSnapshot::new));
}
