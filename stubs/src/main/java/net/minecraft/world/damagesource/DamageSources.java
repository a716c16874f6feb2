// Stand-in for Minecraft's DamageSources: the factory of damage sources a level hands out.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class DamageSources {
    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.registry().getHolderOrThrow(DamageTypes.PLAYER_ATTACK), player);
    }

    public DamageSource generic() {
        return new DamageSource(DamageTypes.registry().getHolderOrThrow(DamageTypes.GENERIC), null);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE, null, null);
    }

    public DamageSource freeze() {
        return source(DamageTypes.FREEZE, null, null);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER, null, null);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL, null, null);
    }

    public DamageSource inWall() {
        return source(DamageTypes.IN_WALL, null, null);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN, null, null);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC, null, null);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    /** Caused by a player (or with no cause at all), it is a player explosion or a plain one. */
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    private DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(DamageTypes.registry().getHolderOrThrow(key), direct, causing);
    }
}
