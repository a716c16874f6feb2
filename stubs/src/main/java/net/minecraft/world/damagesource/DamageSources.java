// Stand-in for Minecraft's DamageSources: the factory of damage sources a level hands out.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class DamageSources {
    /** As in Minecraft, the sources with no entity are one shared instance each. */
    private final java.util.Map<ResourceKey<DamageType>, DamageSource> shared = new java.util.HashMap<>();

    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.registry().getHolderOrThrow(DamageTypes.PLAYER_ATTACK), player);
    }

    public DamageSource generic() {
        // A new source on every call here, while Minecraft hands out one shared generic source, so
        // identity comparisons differ.
        return new DamageSource(DamageTypes.registry().getHolderOrThrow(DamageTypes.GENERIC), null);
    }

    public DamageSource onFire() {
        return shared.computeIfAbsent(DamageTypes.ON_FIRE, key -> source(key, null, null));
    }

    public DamageSource freeze() {
        return shared.computeIfAbsent(DamageTypes.FREEZE, key -> source(key, null, null));
    }

    public DamageSource wither() {
        return shared.computeIfAbsent(DamageTypes.WITHER, key -> source(key, null, null));
    }

    public DamageSource genericKill() {
        return shared.computeIfAbsent(DamageTypes.GENERIC_KILL, key -> source(key, null, null));
    }

    public DamageSource inWall() {
        return shared.computeIfAbsent(DamageTypes.IN_WALL, key -> source(key, null, null));
    }

    public DamageSource drown() {
        return shared.computeIfAbsent(DamageTypes.DROWN, key -> source(key, null, null));
    }

    public DamageSource magic() {
        return shared.computeIfAbsent(DamageTypes.MAGIC, key -> source(key, null, null));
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
