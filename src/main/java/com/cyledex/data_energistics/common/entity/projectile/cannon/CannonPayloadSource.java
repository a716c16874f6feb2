/*
 * Records which entity launched a cannon payload, as an optional UUID under the "owner" key,
 * omitted entirely when empty.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public record CannonPayloadSource(Optional<UUID> owner) {
    public static final Codec<CannonPayloadSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(CannonPayloadSource::owner)
    ).apply(instance, CannonPayloadSource::new));
}
