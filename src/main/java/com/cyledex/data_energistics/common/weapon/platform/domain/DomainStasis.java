/*
 * Decides whether an entity or block position lies under a stasis domain, and routes held-back
 * impacts into the saved state. On the server it reads StasisDomainSavedData by dimension and
 * packed chunk; on the client it asks DomainClientState, so the same calls work on both sides.
 * defer and freezeTick both build on frozen(Entity). defer stores a payload and tells the caller
 * to cancel; freezeTick keeps the stasis effect on living entities.
 */
package com.cyledex.data_energistics.common.weapon.platform.domain;

import com.cyledex.data_energistics.client.weapon.platform.DomainClientState;
import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.entity.explosive.DataNukePrimedEntity;
import com.cyledex.data_energistics.common.entity.projectile.OrbitalAnnihilatorProjectileEntity;
import com.cyledex.data_energistics.common.weapon.platform.flight.FloatingGunFlight;
import com.cyledex.data_energistics.common.weapon.platform.projectile.FloatingGunProjectile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class DomainStasis {
    private DomainStasis() {}

    public static boolean frozen(Level level, BlockPos pos) {
        // A position counts as frozen when its chunk, packed with ChunkPos.asLong, is covered; no
        // owner exemption applies to positions.
        return level instanceof ServerLevel server
                ? StasisDomainSavedData.get(server.getServer()).frozen(level, ChunkPos.asLong(pos))
                : DomainClientState.frozen(level, ChunkPos.asLong(pos));
    }

    public static boolean frozen(Entity entity) {
        // Entities not yet added to a level are never frozen.
        if (!entity.isAddedToLevel()) {
            return false;
        }
        // Creative and spectator players, and server players with permission level 2 or higher,
        // are never frozen.
        if (entity instanceof Player player && (player.isCreative() || player.isSpectator())
                || entity instanceof ServerPlayer serverPlayer && serverPlayer.hasPermissions(2)) {
            return false;
        }
        if (entity.level() instanceof ServerLevel server) {
            var domains = StasisDomainSavedData.get(server.getServer())
                    .at(server.dimension(), entity.chunkPosition().toLong());
            // at returns null when no domain covers the chunk. Otherwise the entity is frozen as
            // soon as one domain does not exempt it. For example, with two domains on the chunk,
            // one owned by the entity and one by another player, the second makes it frozen.
            if (domains == null) return false;
            for (var domain : domains) {
                if (!exempt(entity, domain.owner())) {
                    return true;
                }
            }
            return false;
        }
        return DomainClientState.frozen(entity);
    }

    public static boolean exempt(Entity entity, UUID owner) {
        // An entity is exempt from a domain if it is any of these: an orbital annihilator
        // projectile, a primed data nuke with an orbital attack id, the owner itself, or a
        // floating gun or floating gun projectile whose ownerId matches the owner.
        return entity instanceof OrbitalAnnihilatorProjectileEntity
                || entity instanceof DataNukePrimedEntity nuke && nuke.orbitalAttackId() != null
                || entity.getUUID().equals(owner)
                || entity instanceof FloatingGunFlight gun && owner.equals(gun.ownerId())
                || entity instanceof FloatingGunProjectile shot && owner.equals(shot.ownerId());
    }

    public static boolean defer(Entity entity, DeferredImpact.Payload payload) {
        // Returns true only when the payload was stored, which the damage handler takes as the
        // signal to cancel. Client-side or unfrozen entities return false and nothing is stored.
        if (!(entity.level() instanceof ServerLevel level) || !frozen(entity)) {
            return false;
        }
        var state = StasisDomainSavedData.get(level.getServer());
        state.defer(entity, payload);
        return true;
    }

    public static boolean freezeTick(Entity entity) {
        if (!frozen(entity)) {
            return false;
        }
        // A living server-side entity without the effect gets a RADIX_STASIS instance lasting 2
        // ticks: amplifier 0, not ambient, no particles, icon shown. Because it is added only when
        // absent and lasts just 2 ticks, repeated calls renew it as it runs out for as long as the
        // entity stays frozen.
        if (entity instanceof LivingEntity living && entity.level() instanceof ServerLevel
                && !living.hasEffect(DEMobEffects.RADIX_STASIS)) {
            living.addEffect(new MobEffectInstance(DEMobEffects.RADIX_STASIS, 2, 0, false, false, true));
        }
        return true;
    }
}
