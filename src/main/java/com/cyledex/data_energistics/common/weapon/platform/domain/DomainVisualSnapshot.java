/*
 * Bundles the stasis domains and the UUIDs of exempt players into one value. It has a save codec
 * and a network stream codec built from that save codec.
 */
package com.cyledex.data_energistics.common.weapon.platform.domain;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record DomainVisualSnapshot(ObjectList<StasisDomain> domains, ObjectSet<UUID> exemptPlayers) {
    public static final Codec<DomainVisualSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StasisDomain.CODEC.listOf().<ObjectList<StasisDomain>>xmap(ObjectArrayList::new, list -> list)
                    .fieldOf("domains").forGetter(DomainVisualSnapshot::domains),
            net.minecraft.core.UUIDUtil.CODEC.listOf().<ObjectSet<UUID>>xmap(ObjectOpenHashSet::new, ObjectArrayList::new)
                    .fieldOf("exempt_players").forGetter(DomainVisualSnapshot::exemptPlayers))
            .apply(instance, DomainVisualSnapshot::new));
    /**
     * Encodes through CODEC using the buffer's registry access, so the network form carries the
     * same fields as the saved form.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DomainVisualSnapshot> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);
}
