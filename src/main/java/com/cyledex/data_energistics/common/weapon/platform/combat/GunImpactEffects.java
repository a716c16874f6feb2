/*
 * Applies each ammunition type's effect when a floating-gun round hits, and keeps the lasting
 * effects alive on the struck entity's GUN_EFFECTS attachment. Every public entry point first
 * checks GunTargeting.canAttack or allied. It then offers the impact to DomainStasis.defer, and
 * does nothing now if the impact was taken. The two instance methods are event subscribers. One
 * advances echo timers and stellar burst damage each server tick. The other cancels fire, freeze,
 * magic and wither damage on stellar-afflicted entities, so the visible burning, freezing, poison
 * and wither do no harm of their own.
 */
package com.cyledex.data_energistics.common.weapon.platform.combat;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.combat.damage.AttributedPlayerDamageSource;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.effect.RadixRedundancyEffectLogic;
import com.cyledex.data_energistics.common.entity.projectile.cannon.WeaponDamage;
import com.cyledex.data_energistics.common.research.team.ResearchTeams;
import com.cyledex.data_energistics.common.weapon.platform.domain.DeferredImpact;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomainSavedData;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

/** Per-round damage and tag semantics for the floating-gun ammunition types. */
public final class GunImpactEffects {
    /**
     * heal grants these buffs and missingSupport counts them. The number is the amplifier, so 1
     * means level II.
     */
    private static final ObjectList<SupportEffect> SUPPORT = ObjectList.of(
            new SupportEffect(MobEffects.REGENERATION, 1),
            new SupportEffect(MobEffects.MOVEMENT_SPEED, 0),
            new SupportEffect(MobEffects.DAMAGE_RESISTANCE, 0),
            new SupportEffect(MobEffects.DAMAGE_BOOST, 1),
            new SupportEffect(MobEffects.DIG_SPEED, 0),
            new SupportEffect(DEMobEffects.DATA_OVERLOAD, 0));

    /**
     * Counts SUPPORT effects that are absent or finite with under 40 ticks left, giving 0 to 6. A
     * 60-tick buff from heal counts as missing once 21 ticks have passed.
     */
    public static int missingSupport(Player player) {
        int missing = 0;
        for (SupportEffect support : SUPPORT) {
            MobEffectInstance active = player.getEffect(support.effect());
            if (active == null || !active.isInfiniteDuration() && active.getDuration() < 40) missing++;
        }
        return missing;
    }

    /**
     * Applies one round. The result comes from the gate checks, the damage and then the
     * per-ammunition extra effect, which is skipped if the hurt was refused or killed the target.
     */
    public static void hit(GunTargeting targeting, LivingEntity target, GunForm form,
            GunAmmunition ammunition, float damage) {
        if (!targeting.canAttack(target)) return;
        if (DomainStasis.defer(target, new DeferredImpact.Weapon(targeting.owner().getUUID(),
                targeting.protectFriendlies(), form.ordinal(), ammunition.ordinal(), damage))) return;
        // BINARY does a flat 1 damage; its real payoff is stacking layers.
        float result = ammunition == GunAmmunition.BINARY ? 1.0F : damage;
        if (!WeaponDamage.hurt(target, WeaponDamage.source(target, targeting.owner()), result)
                || !target.isAlive()) return;
        switch (ammunition) {
            case BINARY -> accumulate(targeting, target);
            case STELLAR -> {
                afflict(targeting, target);
                // Chains up to three hops, each to the nearest unseen entity that can be attacked
                // and is in line of sight. The search range is 12 blocks, since best starts at 12²
                // = 144, and seen stops the chain from returning to an earlier target.
                ObjectOpenHashSet<UUID> seen = new ObjectOpenHashSet<>();
                seen.add(target.getUUID());
                LivingEntity previous = target;
                for (int step = 0; step < 3; step++) {
                    LivingEntity next = null;
                    double best = 144.0;
                    Vec3 center = previous.getBoundingBox().getCenter();
                    for (LivingEntity candidate : previous.level().getEntitiesOfClass(LivingEntity.class,
                            previous.getBoundingBox().inflate(12.0))) {
                        // Distance is measured between entity positions, while line of sight is
                        // tested between bounding-box centres.
                        double distance = candidate.distanceToSqr(previous);
                        if (distance >= best || seen.contains(candidate.getUUID())
                                || !targeting.canAttack(candidate) || !targeting.visible(center,
                                candidate.getBoundingBox().getCenter())) continue;
                        next = candidate;
                        best = distance;
                    }
                    if (next == null) break;
                    seen.add(next.getUUID());
                    // The trail runs from the previous link's centre to the next one, and each hop
                    // deals the full original damage.
                    trail((ServerLevel) target.level(), center,
                            next.getBoundingBox().getCenter(), GunAmmunition.STELLAR.color, 0.6F);
                    stellarHit(targeting, next, damage);
                    previous = next;
                }
            }
            // Each ECHO hit adds its own 60-tick echo, so repeated hits queue several delayed
            // shots that keep the shooter's form and friendly-protection setting.
            case ECHO -> {
                GunEffectState state = target.getData(DEAttachments.GUN_EFFECTS);
                ObjectArrayList<GunEffectState.Echo> echoes = new ObjectArrayList<>(state.echoes());
                echoes.add(new GunEffectState.Echo(targeting.owner().getUUID(),
                        60, form, targeting.protectFriendlies()));
                target.setData(DEAttachments.GUN_EFFECTS, new GunEffectState(state.stellar(), echoes));
            }
            case DATA_FLOW -> RadixRedundancyEffectLogic.applyCannonHit(
                    target, 200, targeting.owner(), result, false, 1.0F);
            default -> {
            }
        }
    }

    /**
     * Replaces any existing stellar state with a new one at tick 0 owned by this shooter, and
     * keeps the echoes. The fire, the freeze past the threshold by 2 and the infinite poison and
     * wither are harmless while suppressNativeStellarDamage is active.
     */
    private static void afflict(GunTargeting targeting, LivingEntity target) {
        GunEffectState state = target.getData(DEAttachments.GUN_EFFECTS);
        target.setData(DEAttachments.GUN_EFFECTS, new GunEffectState(Optional.of(new GunEffectState.Stellar(
                targeting.owner().getUUID(), targeting.owner().getGameProfile().getName(),
                targeting.protectFriendlies(), 0)), state.echoes()));
        target.setRemainingFireTicks(40);
        target.setTicksFrozen(target.getTicksRequiredToFreeze() + 2);
        target.addEffect(new MobEffectInstance(MobEffects.POISON, -1));
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, -1));
    }

    /**
     * Used for chain hops; it has the same gate and deferral as hit.
     */
    public static void stellarHit(GunTargeting targeting, LivingEntity target, float damage) {
        if (!targeting.canAttack(target)) return;
        if (DomainStasis.defer(target, new DeferredImpact.Stellar(
                targeting.owner().getUUID(), targeting.protectFriendlies(), damage))) return;
        if (WeaponDamage.hurt(target, WeaponDamage.source(target, targeting.owner()), damage)
                && target.isAlive()) afflict(targeting, target);
    }

    private static void accumulate(GunTargeting targeting, LivingEntity target) {
        // Adds one layer, capped at 32. The effect's amplifier is layers − 1.
        int layers = Math.min(32, RadixRedundancyEffectLogic.layers(target) + 1);
        if (!target.addEffect(new MobEffectInstance(DEMobEffects.RADIX_REDUNDANCY, -1, layers - 1,
                false, true, true))) return;
        // Below 32 layers the hit only stacks; reaching 32 detonates.
        if (layers < 32) return;

        // Gather every tagged entity chained within reach of the fully stacked target.
        ObjectArrayList<LivingEntity> group = new ObjectArrayList<>();
        ObjectArrayList<BinaryImpact> impacts = new ObjectArrayList<>();
        ObjectOpenHashSet<UUID> seen = new ObjectOpenHashSet<>();
        group.add(target);
        seen.add(target.getUUID());
        // Breadth-first spread: group grows while it is being iterated. Each member pulls in
        // tagged, attackable and unreserved entities whose hitboxes touch a 3-block cube around
        // its centre.
        for (int index = 0; index < group.size(); index++) {
            LivingEntity member = group.get(index);
            int neighboringLayers = RadixRedundancyEffectLogic.layers(member);
            // Blast damage is health × layers/32 × 0.75, read before any layers are cleared. A
            // full target with 40 health takes 30, and a neighbour with 8 layers and 20 health
            // takes 3.75.
            impacts.add(new BinaryImpact(member, member.getHealth()
                    * (neighboringLayers / 32.0) * 0.75));
            Vec3 center = member.getBoundingBox().getCenter();
            AABB area = new AABB(center.subtract(1.5, 1.5, 1.5), center.add(1.5, 1.5, 1.5));
            for (Entity entity : member.level().getEntities(member, area)) {
                LivingEntity candidate = WeaponDamage.target(entity);
                if (candidate == null || RadixRedundancyEffectLogic.layers(candidate) == 0
                        || seen.contains(candidate.getUUID()) || !targeting.canAttack(candidate)
                        || StasisDomainSavedData.get(((ServerLevel) candidate.level()).getServer())
                                .binaryReserved(candidate)) continue;
                seen.add(candidate.getUUID());
                group.add(candidate);
            }
        }
        // Members frozen by DomainStasis keep their layers here. Every blast then goes through
        // binaryBlast's own gate and deferral.
        for (BinaryImpact impact : impacts) {
            if (!DomainStasis.frozen(impact.target())) impact.target().removeEffect(DEMobEffects.RADIX_REDUNDANCY);
        }
        for (BinaryImpact impact : impacts) binaryBlast(targeting, impact.target(), impact.damage());
    }

    public static void binaryBlast(GunTargeting targeting, LivingEntity target, double damage) {
        if (!targeting.canAttack(target)) return;
        if (DomainStasis.defer(target, new DeferredImpact.Binary(
                targeting.owner().getUUID(), targeting.protectFriendlies(), damage))) return;
        // The effect is removed before the damage, so a deferred blast leaves the layers in place.
        target.removeEffect(DEMobEffects.RADIX_REDUNDANCY);
        ((ServerLevel) target.level()).sendParticles(ParticleTypes.EXPLOSION,
                target.getX(), target.getY(0.5), target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        WeaponDamage.hurt(target, WeaponDamage.source(target, targeting.owner()), damage);
    }

    /**
     * Buffs only living allies: 1 health plus every SUPPORT effect for 60 ticks.
     */
    public static void heal(GunTargeting targeting, Player player) {
        if (!player.isAlive() || !targeting.allied(player)) return;
        if (DomainStasis.defer(player, new DeferredImpact.Support(
                targeting.owner().getUUID(), targeting.protectFriendlies()))) return;
        player.heal(1.0F);
        for (SupportEffect support : SUPPORT) {
            player.addEffect(new MobEffectInstance(support.effect(), 60, support.amplifier()));
        }
    }

    public static void trail(ServerLevel level, Vec3 start, Vec3 end, int color, float size) {
        Vec3 delta = end.subtract(start);
        // About four steps per block, clamped to 1–128. A 5-block line draws 21 particles, both
        // ends included.
        int steps = Math.clamp((int) (delta.length() * 4.0), 1, 128);
        DustParticleOptions particle = new DustParticleOptions(new Vector3f(
                (color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F,
                (color & 255) / 255.0F), size);
        for (int step = 0; step <= steps; step++) {
            Vec3 position = start.add(delta.scale(step / (double) steps));
            level.sendParticles(particle, position.x, position.y, position.z,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    @SubscribeEvent
    public void tick(EntityTickEvent.Post event) {
        // Runs on the server only, and only for entities that carry the attachment.
        if (!(event.getEntity() instanceof LivingEntity target)
                || !(target.level() instanceof ServerLevel level)) return;
        if (!target.hasData(DEAttachments.GUN_EFFECTS)) return;
        GunEffectState state = target.getData(DEAttachments.GUN_EFFECTS);
        try {
            tickEffects(target, level, state);
        } catch (RuntimeException error) {
            // If any runtime failure occurs, the attachment is dropped. For a stellar target, the
            // fire, the freeze and only the infinite poison and wither are also removed, so timed
            // effects from other sources remain.
            target.removeData(DEAttachments.GUN_EFFECTS);
            if (state.stellar().isPresent()) {
                target.clearFire();
                target.setTicksFrozen(0);
                MobEffectInstance poison = target.getEffect(MobEffects.POISON);
                MobEffectInstance wither = target.getEffect(MobEffects.WITHER);
                if (poison != null && poison.isInfiniteDuration()) target.removeEffect(MobEffects.POISON);
                if (wither != null && wither.isInfiniteDuration()) target.removeEffect(MobEffects.WITHER);
            }
            Data_Energistics.LOGGER.error(
                    "Persistent floating gun effects disabled for entity {} at {} in {}",
                    target.getUUID(), target.blockPosition(), level.dimension().location(), error);
            return;
        }
    }

    private static void tickEffects(LivingEntity target, ServerLevel level,
            GunEffectState state) {
        // Dead entities lose their state without firing echoes.
        if (!target.isAlive()) {
            target.removeData(DEAttachments.GUN_EFFECTS);
            return;
        }
        ObjectList<GunEffectState.Echo> pending = state.echoes().isEmpty()
                ? ObjectList.of() : new ObjectArrayList<>(state.echoes().size());
        ObjectList<GunEffectState.Echo> firing = state.echoes().isEmpty()
                ? ObjectList.of() : new ObjectArrayList<>();
        // Echoes with more than one tick left count down, and those at 1 fire this tick.
        for (GunEffectState.Echo echo : state.echoes()) {
            if (echo.remaining() > 1) {
                pending.add(new GunEffectState.Echo(echo.owner(), echo.remaining() - 1,
                        echo.form(), echo.protect()));
            } else {
                firing.add(echo);
            }
        }
        Optional<GunEffectState.Stellar> stellar = state.stellar().map(flame ->
                new GunEffectState.Stellar(flame.owner(), flame.ownerName(), flame.protect(),
                        (flame.tick() + 1) % 200));
        // The new state is written before any shot fires, so the identity check below can tell
        // whether a shot replaced it.
        GunEffectState updated = new GunEffectState(stellar, pending);
        target.setData(DEAttachments.GUN_EFFECTS, updated);
        for (int index = firing.size() - 1; index >= 0; index--) {
            GunEffectState.Echo echo = firing.get(index);
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(echo.owner());
            // An echo whose owner is offline, dead or in another level is dropped without firing.
            if (owner == null || !owner.isAlive() || owner.level() != level) continue;
            GunTargeting targeting = new GunTargeting(owner, echo.protect());
            if (!targeting.canAttack(target)) continue;
            Vec3 center = target.getBoundingBox().getCenter();
            // The shot starts 4 blocks horizontally toward the owner and 4 up. If the owner is
            // straight above or below, normalize gives zero and +X is used instead.
            Vec3 direction = owner.position().subtract(center).multiply(1.0, 0.0, 1.0).normalize().scale(4.0);
            if (direction.lengthSqr() < 1.0) direction = new Vec3(4.0, 0.0, 0.0);
            GunShot.fire(targeting, center.add(direction).add(0.0, 4.0, 0.0),
                    target, echo.form(), GunAmmunition.AE);
            // Stop if the shot replaced or removed this entity's effect state.
            if (!target.hasData(DEAttachments.GUN_EFFECTS)
                    || target.getData(DEAttachments.GUN_EFFECTS) != updated) return;
        }
        // While stellar is present the state is kept and the statuses are renewed every tick. If
        // the target is not allowed, no damage is dealt.
        if (stellar.isPresent()) {
            GunEffectState.Stellar flame = stellar.get();
            target.setRemainingFireTicks(40);
            target.setTicksFrozen(target.getTicksRequiredToFreeze() + 2);
            if (!target.hasEffect(MobEffects.POISON)) {
                target.addEffect(new MobEffectInstance(MobEffects.POISON, -1));
            }
            if (!target.hasEffect(MobEffects.WITHER)) {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, -1));
            }
            if (!afflictionAllowed(level, target, flame)) return;
            int tick = flame.tick();
            // Over the 200-tick cycle, tick 0 deals 5 (1 + 3 + 1 when health > 1), tick 40 deals
            // 4, tick 20 deals 1, tick 25 deals 1, and tick 100 deals 2.
            int burst = (tick % 20 == 0 ? 1 : 0) + (tick % 40 == 0 ? 3 : 0)
                    + (tick % 25 == 0 && target.getHealth() > 1.0F ? 1 : 0);
            if (burst > 0) {
                WeaponDamage.hurt(target, new AttributedPlayerDamageSource(
                        level, flame.owner()), burst);
            }
            return;
        }
        // The attachment is removed only when no echoes and no stellar remain.
        if (pending.isEmpty()) target.removeData(DEAttachments.GUN_EFFECTS);
    }

    private static boolean afflictionAllowed(ServerLevel level, LivingEntity target,
            GunEffectState.Stellar flame) {
        UUID owner = flame.owner();
        // The owner is never harmed by their own affliction.
        if (target.getUUID().equals(owner)) return false;
        ServerPlayer attacker = level.getServer().getPlayerList().getPlayer(owner);
        // An owner online in this level decides through GunTargeting. Below is the fallback for an
        // owner who is offline or in another level.
        if (attacker != null && attacker.level() == level) {
            return new GunTargeting(attacker, flame.protect()).canAttack(target);
        }
        boolean protect = flame.protect();
        if (target instanceof ServerPlayer human) {
            if (human.isCreative() || human.isSpectator() || human.hasPermissions(2)
                    || !level.getServer().isPvpAllowed()) return false;
            // attacker is non-null here only when the owner is in another level. Otherwise the
            // stored name stands in for the owner's scoreboard entry.
            String ownerName = attacker == null ? flame.ownerName() : attacker.getGameProfile().getName();
            if (ownerName.isEmpty()) return false;
            PlayerTeam team = level.getScoreboard().getPlayersTeam(ownerName);
            if (team != null && team.isAlliedTo(human.getTeam()) && !team.isAllowFriendlyFire()) return false;
            if (protect && ResearchTeams.shareTeam(human, owner, ownerName)) return false;
        }
        // With protection on, pets owned by the owner are spared.
        return !protect || !(target instanceof TamableAnimal pet) || !owner.equals(pet.getOwnerUUID());
    }

    @SubscribeEvent
    public void suppressNativeStellarDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (!target.hasData(DEAttachments.GUN_EFFECTS)) return;
        if (target.getData(DEAttachments.GUN_EFFECTS).stellar().isEmpty()) return;
        DamageSource source = event.getSource();
        DamageSources damages = event.getEntity().damageSources();
        // Sources are compared by reference to the entity's shared instances. Poison uses the
        // magic source, while burst damage uses an attributed source and passes.
        if (source == damages.onFire() || source == damages.freeze()
                || source == damages.magic() || source == damages.wither()) event.setCanceled(true);
    }

    private record BinaryImpact(LivingEntity target, double damage) {}
    private record SupportEffect(Holder<MobEffect> effect, int amplifier) {}
}
