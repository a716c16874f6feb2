/*
 * Holds a rally point as a dimension plus a position, with a codec that rejects non-finite
 * coordinates, and spreads gun slots around that point in a small rising ring.
 */
package com.cyledex.data_energistics.common.weapon.platform.flight;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record GunRallyPoint(ResourceKey<Level> dimension, Vec3 position) {
    public static final Codec<GunRallyPoint> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(GunRallyPoint::dimension),
        Vec3.CODEC
            .validate(position -> Double.isFinite(position.x) && Double.isFinite(position.y) && Double.isFinite(position.z)
                ? DataResult.success(position)
                : DataResult.error(() -> "Rally position must be finite"))
            .fieldOf("position").forGetter(GunRallyPoint::position)
    ).apply(instance, GunRallyPoint::new));

    /**
     * Pairs of slots sit opposite each other on a radius-1 circle, each pair turned a further 45
     * degrees and 0.16 higher, e.g. slot 0 at +1 X, slot 1 at -1 X, slot 2 at 45 degrees and 0.16
     * up.
     */
    public Vec3 formation(int slot) {
        int pair = slot / 2;
        double angle = pair * Math.PI / 4 + (slot % 2) * Math.PI;
        return position.add(Math.cos(angle), pair * .16, Math.sin(angle));
    }
}
