/*
 * Turns a DamageSource into a saveable record and rebuilds an equivalent source in a server level
 * later. It keeps the damage-type key, the UUIDs of the direct and owning entities, whether the
 * owner is a player, and an optional position. Because restore looks entities up again by UUID,
 * any that can no longer be found come back as null in the rebuilt source.
 */
package com.cyledex.data_energistics.common.weapon.platform.domain;

import com.cyledex.data_energistics.common.combat.damage.AttributedPlayerDamageSource;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public record DeferredSource(ResourceKey<DamageType> type, Optional<UUID> direct, Optional<UUID> owner,
        boolean playerOwner, Optional<Vec3> position) {
    public static final Codec<DeferredSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceKey.codec(Registries.DAMAGE_TYPE).fieldOf("type").forGetter(DeferredSource::type),
            UUIDUtil.CODEC.optionalFieldOf("direct").forGetter(DeferredSource::direct),
            UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(DeferredSource::owner),
            Codec.BOOL.fieldOf("player_owner").forGetter(DeferredSource::playerOwner),
            Vec3.CODEC.optionalFieldOf("position").forGetter(DeferredSource::position)).apply(instance, DeferredSource::new));

    /**
     * Throws if the source's type holder has no registry key. The owner comes from
     * AttributedPlayerDamageSource.ownerId when the source is of that type, and otherwise from
     * getEntity. playerOwner is true for that subclass or when the attacker is a Player;
     * Damage.ready uses it to wait for that owner to be online.
     */
    public static DeferredSource capture(DamageSource source) {
        return new DeferredSource(source.typeHolder().unwrapKey().orElseThrow(),
                Optional.ofNullable(source.getDirectEntity()).map(Entity::getUUID),
                source instanceof AttributedPlayerDamageSource attribution
                        ? Optional.of(attribution.ownerId())
                        : Optional.ofNullable(source.getEntity()).map(Entity::getUUID),
                source instanceof AttributedPlayerDamageSource
                        || source.getEntity() instanceof Player,
                Optional.ofNullable(source.getSourcePosition()));
    }

    /**
     * The damage type must still be registered, because getHolderOrThrow throws otherwise. The
     * direct entity is looked up only in this level.
     */
    public DamageSource restore(ServerLevel level) {
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(type), direct.map(level::getEntity).orElse(null),
                owner.<Entity>map(id -> {
                    // The owner is looked up in the server's player list first, which covers
                    // players in any level, and then among this level's entities.
                    ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
                    return player != null ? player : level.getEntity(id);
                }).orElse(null), position.orElse(null));
    }
}
