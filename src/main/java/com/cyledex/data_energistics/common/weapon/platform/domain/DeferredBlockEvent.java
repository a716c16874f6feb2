/*
 * A saveable record of a block event: a dimension key, a block position, a block id and two
 * integers named action and parameter. CODEC writes each component under its own field name.
 * Decoding rebuilds the record from those five fields in constructor order, so the codec and the
 * record header have to list them in the same sequence.
 */
package com.cyledex.data_energistics.common.weapon.platform.domain;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record DeferredBlockEvent(ResourceKey<Level> dimension, BlockPos position, ResourceLocation block,
        int action, int parameter) {
    public static final Codec<DeferredBlockEvent> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(DeferredBlockEvent::dimension),
            BlockPos.CODEC.fieldOf("position").forGetter(DeferredBlockEvent::position),
            ResourceLocation.CODEC.fieldOf("block").forGetter(DeferredBlockEvent::block),
            Codec.INT.fieldOf("action").forGetter(DeferredBlockEvent::action),
            Codec.INT.fieldOf("parameter").forGetter(DeferredBlockEvent::parameter)).apply(instance, DeferredBlockEvent::new));
}
