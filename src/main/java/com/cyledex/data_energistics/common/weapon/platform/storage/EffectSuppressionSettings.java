/*
 * Holds an immutable set of effect identifiers that are suppressed, with a codec for saving and a
 * matching stream codec for network sync. Instances never change; toggle builds and returns a new
 * instance.
 */
package com.cyledex.data_energistics.common.weapon.platform.storage;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;
import it.unimi.dsi.fastutil.objects.ObjectSets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public record EffectSuppressionSettings(ObjectSet<ResourceLocation> suppressed) {
    public static final EffectSuppressionSettings DEFAULT = new EffectSuppressionSettings(ObjectSets.emptySet());
    /**
     * Stores the set as a list sorted by identifier, so the encoded order does not depend on hash
     * order. Decoding collects the list into a hash set, so duplicate entries collapse into one.
     */
    public static final Codec<EffectSuppressionSettings> CODEC = ResourceLocation.CODEC.listOf()
            .xmap(ObjectOpenHashSet::new, ids -> ids.stream().sorted().toList())
            .xmap(EffectSuppressionSettings::new, settings -> new ObjectOpenHashSet<>(settings.suppressed()))
            .fieldOf("suppressed")
            .codec();
    public static final StreamCodec<RegistryFriendlyByteBuf, EffectSuppressionSettings> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public EffectSuppressionSettings {
        // Copies the caller's set and wraps the copy unmodifiable, so later changes to the passed
        // set cannot reach the record and callers cannot mutate it.
        suppressed = ObjectSets.unmodifiable(new ObjectOpenHashSet<>(suppressed));
    }

    public boolean suppresses(ResourceLocation effect) {
        return suppressed.contains(effect);
    }

    public EffectSuppressionSettings toggle(ResourceLocation effect) {
        var updated = new ObjectOpenHashSet<>(suppressed);
        // add returns false when the effect is already present, so one call flips membership:
        // absent becomes suppressed, present is removed.
        if (!updated.add(effect))
            updated.remove(effect);
        return new EffectSuppressionSettings(updated);
    }
}
