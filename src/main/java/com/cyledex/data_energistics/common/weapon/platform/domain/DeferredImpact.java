/*
 * Records an impact held back from an entity so it can be saved and replayed later. It holds the
 * target's UUID, a second UUID named life, the dimension and a payload. Each payload variant has
 * its own map codec, and Payload.CODEC picks among them by the string that the variant's kind()
 * returns, stored under the "kind" key. ready reports whether a payload can act now, and apply
 * carries it out against the target entity in its server level. The owner-based kinds repeat their
 * owner lookups inside apply rather than relying on ready.
 */
package com.cyledex.data_energistics.common.weapon.platform.domain;

import com.cyledex.data_energistics.common.combat.erasure.EntityErasure;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureStrike;
import com.cyledex.data_energistics.common.entity.projectile.cannon.WeaponDamage;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunImpactEffects;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunTargeting;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record DeferredImpact(UUID subject, UUID life, ResourceKey<Level> dimension, Payload payload) {
    /**
     * All four components are stored under fixed names, and the payload is nested through the
     * kind-dispatching Payload.CODEC.
     */
    public static final Codec<DeferredImpact> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            net.minecraft.core.UUIDUtil.CODEC.fieldOf("subject").forGetter(DeferredImpact::subject),
            net.minecraft.core.UUIDUtil.CODEC.fieldOf("life").forGetter(DeferredImpact::life),
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(DeferredImpact::dimension),
            Payload.CODEC.fieldOf("payload").forGetter(DeferredImpact::payload)).apply(instance, DeferredImpact::new));

    /**
     * The permits list, the switch in CODEC and each kind() string must agree. Both encoding and
     * decoding look up the sub-codec by that string, so a variant with no case cannot be written
     * or read.
     */
    public sealed interface Payload permits Damage, Weapon, Support, Stellar, Binary, Erasure, Push {
        Codec<Payload> CODEC = Codec.STRING.dispatch("kind", Payload::kind, kind -> switch (kind) {
            case "damage" -> Damage.CODEC;
            case "weapon" -> Weapon.CODEC;
            case "support" -> Support.CODEC;
            case "stellar" -> Stellar.CODEC;
            case "binary" -> Binary.CODEC;
            case "erasure" -> Erasure.CODEC;
            case "push" -> Push.CODEC;
            // A stored tag with no matching case throws IllegalArgumentException naming the tag,
            // instead of yielding a payload.
            default -> throw new IllegalArgumentException("Unknown delayed impact: " + kind);
        });

        String kind();
        void apply(Entity entity, ServerLevel level);
        /**
         * Payloads that need nothing before replay keep this default; Erasure and Push do not
         * override it.
         */
        default boolean ready(ServerLevel _level) {
            return true;
        }
    }

    /**
     * Replays ordinary incoming damage from a captured source. The amount is kept as a double, and
     * the codec rejects negative values.
     */
    public record Damage(DeferredSource source, double amount, boolean direct) implements Payload {
        static final MapCodec<Damage> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                DeferredSource.CODEC.fieldOf("source").forGetter(Damage::source),
                Codec.doubleRange(0.0, Double.MAX_VALUE).fieldOf("amount").forGetter(Damage::amount),
                Codec.BOOL.fieldOf("direct").forGetter(Damage::direct)).apply(instance, Damage::new));

        @Override
        public String kind() {
            return "damage";
        }

        @Override
        public boolean ready(ServerLevel level) {
            // A source not owned by a player is ready at once. A player-owned source waits until
            // its owner UUID names an online player. If playerOwner is true but owner is empty,
            // orElse(false) keeps it unready.
            return !this.source.playerOwner() || this.source.owner()
                    .map(id -> level.getServer().getPlayerList().getPlayer(id) != null)
                    .orElse(false);
        }

        @Override
        public void apply(Entity entity, ServerLevel level) {
            // Only living entities can take the damage; for any other entity the payload does
            // nothing.
            if (!(entity instanceof LivingEntity living)) {
                return;
            }
            DamageSource source = this.source.restore(level);
            // The PvP rule is checked when the damage is replayed, using the restored attacker: if
            // the server disallows PvP, or the attacker may not harm this player, nothing happens.
            if (entity instanceof Player player && source.getEntity() instanceof Player actor
                    && (!level.getServer().isPvpAllowed() || !actor.canHarmPlayer(player))) {
                return;
            }
            // A direct payload passes the full double amount to WeaponDamage.hurt; otherwise the
            // amount is narrowed to float for LivingEntity.hurt.
            if (this.direct) {
                WeaponDamage.hurt(living, source, this.amount);
            } else {
                living.hurt(source, (float) this.amount);
            }
        }
    }

    /**
     * form and ammunition are stored as enum indexes. The codec accepts only 0 to 4, and apply
     * turns them back into constants with values()[index].
     */
    public record Weapon(UUID owner, boolean protect, int form, int ammunition, float damage)
            implements Payload {
        static final MapCodec<Weapon> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                net.minecraft.core.UUIDUtil.CODEC.fieldOf("owner").forGetter(Weapon::owner),
                Codec.BOOL.fieldOf("protect").forGetter(Weapon::protect),
                Codec.intRange(0, 4).fieldOf("form").forGetter(Weapon::form),
                Codec.intRange(0, 4).fieldOf("ammunition").forGetter(Weapon::ammunition),
                Codec.floatRange(0, Float.MAX_VALUE).fieldOf("damage").forGetter(Weapon::damage))
                .apply(instance, Weapon::new));

        @Override
        public String kind() {
            return "weapon";
        }

        @Override
        public boolean ready(ServerLevel level) {
            // Ready only while the owner is online and in the same level as the held-back target.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            return player != null && player.level() == level;
        }

        @Override
        public void apply(Entity entity, ServerLevel level) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            // apply repeats the owner checks and skips non-living targets, so it does not depend
            // on ready having been called first.
            if (player == null || player.level() != level
                    || !(entity instanceof LivingEntity living)) {
                return;
            }
            // The GunTargeting is built from the live owner and the stored protect flag, and the
            // stored float damage is passed through unchanged.
            GunImpactEffects.hit(new GunTargeting(player, protect), living,
                    GunForm.values()[form], GunAmmunition.values()[ammunition], damage);
        }
    }

    /**
     * Holds only the owner and the protect flag, with no amount; the effect comes entirely from
     * GunImpactEffects.heal.
     */
    public record Support(UUID owner, boolean protect) implements Payload {
        static final MapCodec<Support> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                net.minecraft.core.UUIDUtil.CODEC.fieldOf("owner").forGetter(Support::owner),
                Codec.BOOL.fieldOf("protect").forGetter(Support::protect)).apply(instance, Support::new));

        @Override
        public String kind() {
            return "support";
        }

        @Override
        public boolean ready(ServerLevel level) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            return player != null && player.level() == level;
        }

        @Override
        public void apply(Entity entity, ServerLevel level) {
            // Unlike ready, apply needs only an online owner, not one in the same level, and it
            // acts only on Player targets.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            if (player != null && entity instanceof Player ally) {
                GunImpactEffects.heal(new GunTargeting(player, protect), ally);
            }
        }
    }

    /**
     * Same shape as Weapon, but it carries just a float damage and goes to
     * GunImpactEffects.stellarHit.
     */
    public record Stellar(UUID owner, boolean protect, float damage) implements Payload {
        static final MapCodec<Stellar> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                net.minecraft.core.UUIDUtil.CODEC.fieldOf("owner").forGetter(Stellar::owner),
                Codec.BOOL.fieldOf("protect").forGetter(Stellar::protect),
                Codec.floatRange(0, Float.MAX_VALUE).fieldOf("damage").forGetter(Stellar::damage))
                .apply(instance, Stellar::new));

        @Override
        public String kind() {
            return "stellar";
        }

        @Override
        public boolean ready(ServerLevel level) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            return player != null && player.level() == level;
        }

        @Override
        public void apply(Entity entity, ServerLevel level) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            // Here the owner only has to be online; the same-level test exists only in ready.
            if (player == null || !(entity instanceof LivingEntity living)) {
                return;
            }
            GunImpactEffects.stellarHit(new GunTargeting(player, protect), living, damage);
        }
    }

    /**
     * Same shape as Stellar, but the damage is a non-negative double passed to
     * GunImpactEffects.binaryBlast.
     */
    public record Binary(UUID owner, boolean protect, double damage) implements Payload {
        static final MapCodec<Binary> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                net.minecraft.core.UUIDUtil.CODEC.fieldOf("owner").forGetter(Binary::owner),
                Codec.BOOL.fieldOf("protect").forGetter(Binary::protect),
                Codec.doubleRange(0, Double.MAX_VALUE).fieldOf("damage").forGetter(Binary::damage))
                .apply(instance, Binary::new));

        @Override
        public String kind() {
            return "binary";
        }

        @Override
        public boolean ready(ServerLevel level) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            return player != null && player.level() == level;
        }

        @Override
        public void apply(Entity entity, ServerLevel level) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            if (player == null || !(entity instanceof LivingEntity living)) {
                return;
            }
            GunImpactEffects.binaryBlast(new GunTargeting(player, protect), living, damage);
        }
    }

    /**
     * Wraps a saved erasure strike. On replay it rebuilds a live strike from the saved state for
     * this one target.
     */
    public record Erasure(ErasureStrike.Persistence strike) implements Payload {
        static final MapCodec<Erasure> CODEC = ErasureStrike.PERSISTENCE_CODEC
                .fieldOf("strike").xmap(Erasure::new, Erasure::strike);
        @Override
        public String kind() {
            return "erasure";
        }

        @Override
        public void apply(Entity entity, ServerLevel _level) {
            // Drop any recorded attempt for this target before replaying the strike.
            Object2ObjectOpenHashMap<UUID, ErasureStrike.Attempt> attempts =
                    new Object2ObjectOpenHashMap<>(strike.attempts());
            // The copy made just above is what gets changed here, so the attempts map held by the
            // decoded record stays as it was.
            attempts.remove(entity.getUUID());
            // Every other field of the stored strike is carried over as it is; only the attempts
            // map differs.
            var ready = new ErasureStrike.Persistence(strike.strikeId(), strike.initiatorId(),
                    strike.exemptions(), attempts, strike.encounters(),
                    strike.bypassesProtection(), strike.usable());
            // ErasureStrike.restore turns the adjusted persistence back into a strike before it is
            // applied to this entity.
            EntityErasure.eraseHit(entity, ErasureStrike.restore(ready));
        }
    }

    /**
     * Holds a velocity stored through Vec3.CODEC. The payload is ready at once.
     */
    public record Push(Vec3 velocity) implements Payload {
        static final MapCodec<Push> CODEC = Vec3.CODEC.fieldOf("velocity")
                .xmap(Push::new, Push::velocity);
        @Override
        public String kind() {
            return "push";
        }

        @Override
        public void apply(Entity entity, ServerLevel _level) {
            // Entity.push adds the stored components to the entity's current motion instead of
            // replacing it.
            entity.push(velocity.x, velocity.y, velocity.z);
        }
    }
}
