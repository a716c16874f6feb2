/*
 * A saveable record pairing a dimension and a packed chunk position with the list of
 * FrozenChunkTicks kept for that chunk.
 */
package com.cyledex.data_energistics.common.weapon.platform.domain;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DomainChunkState(ResourceKey<Level> dimension, long chunk,
        ObjectList<FrozenChunkTicks> ticks) {
    public static final Codec<DomainChunkState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(DomainChunkState::dimension),
            Codec.LONG.fieldOf("chunk").forGetter(DomainChunkState::chunk),
            FrozenChunkTicks.CODEC.listOf().<ObjectList<FrozenChunkTicks>>xmap(ObjectArrayList::new, list -> list)
                    .fieldOf("ticks").forGetter(DomainChunkState::ticks))
            .apply(instance, DomainChunkState::new));
}
