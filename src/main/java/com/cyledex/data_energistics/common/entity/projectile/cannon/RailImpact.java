/*
 * Settles a rail shot's hit on the server, starting from the ammunition's damage for the card
 * count times charge and speed multiplier. FE ammunition chains that damage to the nearest living
 * entities around the impact and sends the chain's points to nearby players. Every other
 * ammunition hits only the given target, and only if that hit lands adds a type-specific
 * follow-up.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import com.cyledex.data_energistics.common.effect.RadixRedundancyEffectLogic;
import com.cyledex.data_energistics.common.effect.WeaponBurn;
import com.cyledex.data_energistics.common.item.powered.cannon.ammunition.RailAmmunition;
import com.cyledex.data_energistics.common.network.packets.action.RailChainPayload;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

public final class RailImpact {
    private static final float BLAZE_BURN_DAMAGE_RATIO = 0.2F;

    private RailImpact() {
    }

    public static void apply(
            ServerLevel level,
            RailShot shot,
            float speedMultiplier,
            Vec3 center,
            @Nullable LivingEntity target,
            @Nullable Entity owner
    ) {
        var ammo = shot.ammunition();
        var cards = shot.cards();
        // Example: ammunition damage 10 with charge 0.5 and speed multiplier 1.2 gives 6.
        var damage = ammo.damage(cards) * shot.charge() * speedMultiplier;

        if (ammo == RailAmmunition.FE) {
            var points = new ObjectArrayList<Vec3>();
            points.add(center);
            // No cards gives an area width of 12, otherwise 17; exactly two cards raises the
            // target cap from 8 to 16.
            var width = cards == 0 ? 12 : 17;
            var maximumTargets = cards == 2 ? 16 : 8;
            var candidates = new ObjectArrayList<>(level.getEntitiesOfClass(
                    LivingEntity.class,
                    ElementalGrenade.area(center, width),
                    entity -> entity != owner && entity.isAlive() && !entity.isSpectator()
            ));
            for (var chained : orderTargets(center, candidates, maximumTargets)) {
                WeaponDamage.hurt(chained, WeaponDamage.source(chained, owner), damage);
                if (points.size() < 4096) {
                    points.add(chained.getBoundingBox().getCenter());
                }
            }
            // Points start with the impact center, so a size of one means nothing was chained and
            // no packet is sent.
            if (points.size() > 1) {
                PacketDistributor.sendToPlayersNear(level, null, center.x, center.y, center.z, 128,
                        new RailChainPayload(points));
            }
            return;
        }
        if (target == null || !target.isAlive()) {
            return;
        }
        // Missing health is clamped at zero. Heavy ammunition with two cards adds a quarter of it,
        // scaled by charge and speed: a target at 8 of 20 health, with charge 1 and speed 1, gets
        // 3 extra.
        var missing = Math.max(0, target.getMaxHealth() - target.getHealth());
        var heavyBonus = ammo == RailAmmunition.HEAVY && cards == 2
                ? missing * 0.25F * shot.charge() * speedMultiplier : 0;
        // Follow-ups run only when the hit reports that it landed.
        if (!WeaponDamage.hurt(target, WeaponDamage.source(target, owner), damage + heavyBonus)) {
            return;
        }

        switch (ammo) {
            case BLAZE -> WeaponBurn.applyWithDecay(
                    target,
                    owner,
                    cards == 0 ? 100 : 200,
                    damage * BLAZE_BURN_DAMAGE_RATIO
            );
            case HEAVY -> target.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN,
                    20,
                    cards == 2 ? 9 : 3
            ));
            case DATA -> {
                // One layer with no cards, two otherwise; the loop stops early once the target
                // dies.
                for (var layer = 0; layer < (cards == 0 ? 1 : 2) && target.isAlive(); layer++) {
                    RadixRedundancyEffectLogic.applyCannonHit(
                            target,
                            cards == 0 ? 80 : 180,
                            owner,
                            damage,
                            cards == 2,
                            shot.charge()
                    );
                }
            }
            case FE -> throw new IllegalStateException("FE was already settled");
        }
    }

    /**
     * Sorts candidates by squared distance from the center to each bounding-box center, keeps the
     * first maximumTargets and returns them as an immutable list; a cap of zero or less gives an
     * empty list.
     */
    static ObjectList<LivingEntity> orderTargets(Vec3 center, ObjectList<LivingEntity> candidates, int maximumTargets) {
        if (maximumTargets <= 0) {
            return ObjectLists.emptyList();
        }
        var ordered = candidates.stream()
                .sorted(Comparator.comparingDouble(
                        target -> center.distanceToSqr(target.getBoundingBox().getCenter())
                ))
                .limit(maximumTargets)
                .collect(ObjectArrayList.toList());
        return new ObjectImmutableList<>(ordered);
    }
}
