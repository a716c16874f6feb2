/*
 * Applies a strike's erasure to an entity on the server and returns an ErasureOutcome. eraseHit
 * runs the stasis-deferral and shield checks, while settleLethal skips them. execute resolves part
 * entities to their root entity and screens out exempt, removed or dead targets. It then claims
 * the target through strike.begin and hands it to the player, Draconic guardian, living-entity or
 * plain-removal path. Each path after a successful claim ends in strike.complete, and failures are
 * logged and reported as PARTIAL_FAILURE instead of propagating.
 */
package com.cyledex.data_energistics.common.combat.erasure;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.combat.erasure.lifecycle.LivingDeathSettlement;
import com.cyledex.data_energistics.common.combat.erasure.player.PlayerErasureExecutor;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureOutcome;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureStrike;
import com.cyledex.data_energistics.common.weapon.platform.domain.DeferredImpact;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomainSavedData;
import com.cyledex.data_energistics.common.weapon.platform.shield.PlatformShield;
import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.integration.technology.draconicevolution.orbital.DraconicGuardianErasureAdapter;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.entity.PartEntity;

/** Strike-owned terminal erasure wrapping the shared lethal settlement. */
public final class EntityErasure {
    private EntityErasure() {
    }

    public static ErasureOutcome eraseHit(Entity hit, ErasureStrike strike) {
        return execute(hit, strike, true);
    }

    public static ErasureOutcome settleLethal(LivingEntity target, ErasureStrike strike) {
        return execute(target, strike, false);
    }

    private static ErasureOutcome execute(Entity hit, ErasureStrike strike, boolean activeErasure) {
        // Client levels, or calls from any thread other than the server's own, throw before any
        // state is touched.
        if (!(hit.level() instanceof ServerLevel level) || !level.getServer().isSameThread()) {
            throw new IllegalStateException("Entity erasure must execute on the target's server thread");
        }
        Entity target = hit;
        // Parts can nest, so the loop walks up to the root entity. Exemption and claiming then use
        // one UUID for the whole multipart creature.
        while (target instanceof PartEntity<?> part) {
            target = part.getParent();
        }
        if (strike.exempts(target.getUUID())) {
            return ErasureOutcome.EXEMPT;
        }
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) return ErasureOutcome.EXEMPT;
        // Server players with permission level 2 or higher are exempt, as are creative and
        // spectator players.
        if (target instanceof ServerPlayer serverPlayer && serverPlayer.hasPermissions(2)) {
            return ErasureOutcome.EXEMPT;
        }
        if (target.isRemoved() || !target.isAlive()) return ErasureOutcome.INACTIVE;
        UUID execution = strike.begin(target.getUUID());
        // A null execution means this target has already been claimed for this strike, so no
        // second settlement runs.
        if (execution == null) return ErasureOutcome.ALREADY_HANDLED;
        ErasureOutcome outcome;
        try {
            // Deferral is skipped while stasis data is replaying, so replayed impacts execute
            // instead of being deferred again. The outcome is completed here and the method
            // returns early, so the completion at the end is not reached a second time.
            if (activeErasure && !strike.bypassesProtection() && DomainStasis.frozen(target)
                    && !StasisDomainSavedData.get(level.getServer()).replaying()) {
                outcome = ErasureOutcome.DOMAIN_DEFERRED;
                strike.complete(target.getUUID(), execution, outcome);
                StasisDomainSavedData.get(level.getServer())
                        .defer(target, new DeferredImpact.Erasure(strike.snapshot()));
                return outcome;
            }
            // The shield gets a chance to resist only on active erasure of a server player, and
            // only when the strike does not bypass protection.
            if (activeErasure
                    && !strike.bypassesProtection()
                    && target instanceof ServerPlayer shieldedPlayer
                    && PlatformShield.resistDeath(shieldedPlayer)) {
                outcome = ErasureOutcome.SHIELD_RESISTED;
            } else if (target instanceof ServerPlayer erasedPlayer) {
                outcome = PlayerErasureExecutor.execute(erasedPlayer, strike, execution);
            } else if (MOD.DRACONIC_EVOLUTION.isLoaded()
                    && DraconicGuardianErasureAdapter.supports(target)) {
                outcome = DraconicGuardianErasureAdapter.execute(target, strike, execution);
            } else if (target instanceof LivingEntity living) {
                outcome = LivingDeathSettlement.complete(living, strike, execution);
            } else {
                // Non-living entities are discarded directly. The outcome reports whether the
                // removal actually took effect.
                target.setRemoved(Entity.RemovalReason.DISCARDED);
                outcome = target.isRemoved()
                        ? ErasureOutcome.ENTITY_REMOVED
                        : ErasureOutcome.PARTIAL_FAILURE;
            }
        } catch (RuntimeException | LinkageError failure) {
            Data_Energistics.LOGGER.error(
                    "Entity erasure {} for strike {} and subject {} at {} failed; the attempt will not replay",
                    execution,
                    strike.strikeId(),
                    target.getUUID(),
                    target.blockPosition(),
                    failure
            );
            outcome = ErasureOutcome.PARTIAL_FAILURE;
        }
        strike.complete(target.getUUID(), execution, outcome);
        return outcome;
    }
}
