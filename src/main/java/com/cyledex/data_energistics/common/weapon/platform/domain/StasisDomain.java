/*
 * Records a square of chunks tied to an owner UUID and a dimension, centred on chunk (x, z) and 3
 * or 5 chunks wide, with a height y and an expiry value; the codec enforces these rules when
 * decoding, and contains tests whether a chunk lies inside.
 */
package com.cyledex.data_energistics.common.weapon.platform.domain;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record StasisDomain(UUID owner,
                           ResourceKey<Level> dimension,
                           int x,
                           int z,
                           double y,
                           int size,
                           long expires) {
    /**
     * Decoding fails for a non-finite y such as NaN or infinity and for any size other than 3 or
     * 5; x, z and expires are not checked.
     */
    public static final Codec<StasisDomain> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.fieldOf("owner").forGetter(StasisDomain::owner),
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(StasisDomain::dimension),
            Codec.INT.fieldOf("x").forGetter(StasisDomain::x),
            Codec.INT.fieldOf("z").forGetter(StasisDomain::z),
            Codec.DOUBLE.validate(y -> Double.isFinite(y) ? DataResult.success(y)
                    : DataResult.error(() -> "Domain origin height must be finite"))
                    .fieldOf("y").forGetter(StasisDomain::y),
            Codec.INT.validate(size -> size == 3 || size == 5 ? DataResult.success(size)
                    : DataResult.error(() -> "Domain size must be 3 or 5 chunks")).fieldOf("size")
                    .forGetter(StasisDomain::size),
            Codec.LONG.fieldOf("expires").forGetter(StasisDomain::expires)
    ).apply(instance, StasisDomain::new));

    // True when the chunk lies in the square of size x size chunks centred on (x, z).
    public boolean contains(int chunkX, int chunkZ) {
        // The differences are taken as long so that extreme int coordinates cannot overflow, and
        // size / 2 is the radius, so size 5 centred on (10, -4) accepts chunk (12, -6) but not
        // chunk (13, -4).
        return Math.abs((long) chunkX - x) <= size / 2 && Math.abs((long) chunkZ - z) <= size / 2;
    }
}
