/*
 * Stores and serializes the floating-gun effects that persist on a living entity. GunImpactEffects
 * writes these effects when a round hits and replaces them on every tick. There is at most one
 * stellar affliction, plus any number of delayed echo shots. Each change builds a new instance
 * instead of mutating one, and the tick handler checks that identity to notice replacement.
 */
package com.cyledex.data_energistics.common.weapon.platform.combat;

import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/** Persistent floating-gun effects attached to one living entity. */
public record GunEffectState(Optional<Stellar> stellar, ObjectList<Echo> echoes) {
    /**
     * Shared empty value. Its echo list is the same immutable empty list that the constructor
     * substitutes for empty input.
     */
    public static final GunEffectState EMPTY = new GunEffectState(Optional.empty(), ObjectList.of());
    public static final Codec<GunEffectState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Stellar.CODEC.optionalFieldOf("stellar").forGetter(GunEffectState::stellar),
            Echo.CODEC.listOf().<ObjectList<Echo>>xmap(ObjectImmutableList::new, list -> list)
                    .fieldOf("echoes").forGetter(GunEffectState::echoes)
    ).apply(i, GunEffectState::new));

    public GunEffectState {
        // Copies non-empty lists into an immutable list, so callers may keep changing the mutable
        // list they passed in. An empty list collapses to the shared empty list.
        echoes = echoes.isEmpty() ? ObjectList.of() : new ObjectImmutableList<>(echoes);
    }

    public record Stellar(UUID owner, String ownerName, boolean protect, int tick) {
        public static final Codec<Stellar> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Stellar::owner),
                Codec.STRING.fieldOf("owner_name").forGetter(Stellar::ownerName),
                Codec.BOOL.fieldOf("protect").forGetter(Stellar::protect),
                Codec.intRange(0, 199).fieldOf("tick").forGetter(Stellar::tick)
        ).apply(i, Stellar::new));
    }

    /**
     * One delayed shot. It is created with remaining = 60 and fires on the tick that finds it at
     * 1.
     */
    public record Echo(UUID owner, int remaining, GunForm form, boolean protect) {
        public static final Codec<Echo> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Echo::owner),
                Codec.intRange(1, 60).fieldOf("remaining").forGetter(Echo::remaining),
                Codec.intRange(0, GunForm.MEDICAL.ordinal() - 1)
                        .xmap(value -> GunForm.values()[value], Enum::ordinal)
                        .fieldOf("form").forGetter(Echo::form),
                Codec.BOOL.fieldOf("protect").forGetter(Echo::protect)
        ).apply(i, Echo::new));
    }
}
