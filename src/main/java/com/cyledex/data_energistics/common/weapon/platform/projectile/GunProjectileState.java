/*
 * The saved state of a floating gun projectile, held in one record whose codec checks ranges and
 * writes it as a single NBT compound.
 */
package com.cyledex.data_energistics.common.weapon.platform.projectile;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.phys.Vec3;

public record GunProjectileState(
        int form, int ammunition, boolean protect, boolean anchored, int remaining,
        Optional<UUID> target, ObjectSet<UUID> pierced, Vec3 beam) {
    /**
     * Form and ammunition must be ordinals from 0 to 4, and remaining from 0 to 200, the longest
     * lifetime the constructor sets. Pierced is stored as a list and rebuilt as a hash set, so
     * duplicates collapse and order is lost.
     */
    public static final Codec<GunProjectileState> CODEC = RecordCodecBuilder.create(state -> state.group(
            Codec.intRange(0, 4).fieldOf("form").forGetter(GunProjectileState::form),
            Codec.intRange(0, 4).fieldOf("ammunition").forGetter(GunProjectileState::ammunition),
            Codec.BOOL.fieldOf("protect").forGetter(GunProjectileState::protect),
            Codec.BOOL.fieldOf("anchored").forGetter(GunProjectileState::anchored),
            Codec.intRange(0, 200).fieldOf("remaining").forGetter(GunProjectileState::remaining),
            UUIDUtil.CODEC.optionalFieldOf("target").forGetter(GunProjectileState::target),
            UUIDUtil.CODEC.listOf().<ObjectSet<UUID>>xmap(ObjectOpenHashSet::new, ObjectArrayList::new).fieldOf("pierced").forGetter(GunProjectileState::pierced),
            Vec3.CODEC.fieldOf("beam").forGetter(GunProjectileState::beam)
    ).apply(state, GunProjectileState::new));
}
