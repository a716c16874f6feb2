/*
 * Lets a player with the reboot chip escape death by rewinding to a saved snapshot. On each
 * pre-tick, the history records a frame while the chip is installed. Calling activate grants a
 * 400-tick reboot effect, and the effect's first addition captures an anchor snapshot. On lethal
 * damage or a death event, tryPreventDeath restores the anchor if the effect is active or has just
 * expired, or else the oldest history frame; it then starts the player's cooldown in server saved
 * data and clears the history. If the effect expires while the player lives, the next post-tick
 * restores the anchor as well. The cooldown is mirrored as a visible effect, which is resynced
 * every 20 ticks, at login and at respawn, and its removal is blocked.
 */
package com.cyledex.data_energistics.common.effect.reboot;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureAttachments;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotion;
import com.cyledex.data_energistics.common.weapon.platform.equipment.EquippedWeaponPlatform;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.cyledex.data_energistics.common.world.reboot.RebootCooldownSavedData;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class RadixReboot {
    /**
     * True only when a weapon platform is equipped and slot 8 of its inventory holds research
     * upgrades whose ids include the reboot chip. Recording, activation, login and the unanchored
     * death path all test this.
     */
    private static boolean researched(ServerPlayer player) {
        var carrier = EquippedWeaponPlatform.find(player);
        return !carrier.isEmpty() && ItemResearchUpgrades.of(new WeaponPlatformInventory(carrier).getStackInSlot(8))
            .ids().contains(PlatformChipUpgrades.REBOOT);
    }

    /**
     * Grants the reboot effect for 400 ticks, but only with the chip installed, no reboot already
     * running and zero cooldown left. The Added handler then captures the anchor.
     */
    public static void activate(ServerPlayer player) {
        var server = player.serverLevel().getServer();
        if (researched(player) && !player.hasEffect(DEMobEffects.RADIX_REBOOT)
            && RebootCooldownSavedData.get(server).remaining(server, player.getUUID()) == 0) {
            player.addEffect(new MobEffectInstance(DEMobEffects.RADIX_REBOOT, 400, 0));
        }
    }

    /**
     * Restores a player to the anchored snapshot or the oldest recorded one, begins the server-side cooldown,
     * and drops the reboot anchor. Returns whether the player was restored.
     */
    public static boolean tryPreventDeath(LivingEntity entity) {
        // Only server players can reboot, and players whose recovery is blocked by erasure are
        // excluded.
        if (!(entity instanceof ServerPlayer player) || ErasureAttachments.blocksRecovery(player)) return false;
        var history = player.getData(DEAttachments.RADIX_REBOOT_HISTORY);
        // Restoring teleports and rewrites health, which can re-fire damage or death events. This
        // flag makes those nested calls fail instead of starting a second reboot.
        if (history.restoring) return false;

        // The expired flag keeps the anchor usable during the tick after the effect runs out.
        // Without an anchor, the chip must still be installed.
        var anchored = player.hasEffect(DEMobEffects.RADIX_REBOOT) || history.expired;
        if (!anchored && !researched(player)) return false;

        var server = player.serverLevel().getServer();
        var cooldown = RebootCooldownSavedData.get(server);
        if (cooldown.remaining(server, player.getUUID()) > 0) return false;

        // An anchored reboot uses only the anchor. If that is absent it fails, with no fallback to
        // history.
        var snapshot = anchored
            ? player.getData(DEAttachments.RADIX_REBOOT_ANCHOR).orElse(null)
            : history.rewind();
        if (snapshot == null) return false;
        // A platform-locked player is restored in their current level. Otherwise the snapshot's
        // dimension must be loaded, or the reboot fails with a warning.
        var level = PlatformMotion.locked(player) ? player.serverLevel() : server.getLevel(snapshot.dimension());
        if (level == null) {
            Data_Energistics.LOGGER.warn("Cannot reboot player {} into unavailable dimension {}",
                player.getUUID(), snapshot.dimension().location());
            return false;
        }
        // The cooldown starts and the anchor is dropped only after a snapshot and level were
        // found, so a failed attempt costs nothing.
        cooldown.begin(server, player.getUUID());
        history.restoring = true;
        player.removeData(DEAttachments.RADIX_REBOOT_ANCHOR);
        try {
            snapshot.restore(player, level);
            // Clears the death animation and hurt flash, which would otherwise carry over onto the
            // restored player.
            player.deathTime = 0; player.hurtTime = 0; player.hurtDuration = 0;
            // Emptying the history stops a later rewind from returning to frames taken before this
            // reboot. It also resets the expired flag.
            history.clear();
            syncCooldown(player);
        } finally {
            // Runs even if restore throws, so the player is never left permanently unable to
            // reboot.
            history.restoring = false;
        }
        return true;
    }

    /**
     * Lowest priority sees the damage after other listeners have changed it. Damage counts as
     * lethal when it is at least health plus absorption: 10 damage against 4 absorption and 6
     * health gives 10 − 4 = 6 ≥ 6, so it is zeroed if the reboot succeeds.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void lethalDamage(LivingDamageEvent.Pre event) {
        var entity = event.getEntity();
        if (event.getNewDamage() - entity.getAbsorptionAmount() >= entity.getHealth()
            && tryPreventDeath(entity)) event.setNewDamage(0);
    }

    /**
     * Highest priority lets the reboot cancel the death before other listeners react to it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void death(LivingDeathEvent event) {
        if (tryPreventDeath(event.getEntity())) event.setCanceled(true);
    }

    /**
     * Gates only the two reboot effects. Non-player entities are refused on the server side.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void applicable(MobEffectEvent.Applicable event) {
        var instance = event.getEffectInstance();
        if (!instance.is(DEMobEffects.RADIX_REBOOT) && !instance.is(DEMobEffects.RADIX_REBOOT_COOLDOWN)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            if (!event.getEntity().level().isClientSide) event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        var server = player.serverLevel().getServer();
        var remaining = RebootCooldownSavedData.get(server).remaining(server, player.getUUID());
        // The reboot effect needs a living player with no cooldown. The cooldown marker is allowed
        // only while cooldown remains, so it cannot appear on its own.
        var denied = instance.is(DEMobEffects.RADIX_REBOOT)
            ? !player.isAlive() || remaining > 0
            : remaining == 0;
        if (denied) event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
    }

    @SubscribeEvent
    public void added(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Acting only when there was no previous instance stops a refresh of the effect from
        // overwriting the anchor.
        if (event.getEffectInstance().is(DEMobEffects.RADIX_REBOOT) && event.getOldEffectInstance() == null) {
            player.setData(DEAttachments.RADIX_REBOOT_ANCHOR, Optional.of(RadixRebootSnapshot.capture(player)));
            player.getData(DEAttachments.RADIX_REBOOT_HISTORY).expired = false;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void expired(MobEffectEvent.Expired event) {
        var instance = event.getEffectInstance();
        // The restore is deferred to the post-tick handler through the history flag.
        if (event.getEntity() instanceof ServerPlayer player && instance != null
            && instance.is(DEMobEffects.RADIX_REBOOT)) player.getData(DEAttachments.RADIX_REBOOT_HISTORY).expired = true;
    }

    @SubscribeEvent
    public void removed(MobEffectEvent.Remove event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Any removal of the cooldown marker is cancelled while saved cooldown remains.
        if (event.getEffect().is(DEMobEffects.RADIX_REBOOT_COOLDOWN.getKey())) {
            var server = player.serverLevel().getServer();
            if (RebootCooldownSavedData.get(server).remaining(server, player.getUUID()) > 0) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void record(PlayerTickEvent.Pre event) {
        // Dead and spectating players record nothing.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isAlive() || player.isSpectator()) return;
        // The recording interval is throttled by the history against the overworld clock, so the
        // same clock is used in every dimension. Without the chip, the history is dropped unless a
        // reboot effect is still running.
        if (researched(player)) {
            var server = player.serverLevel().getServer();
            player.getData(DEAttachments.RADIX_REBOOT_HISTORY).record(player, server.overworld().getGameTime());
        } else if (!player.hasEffect(DEMobEffects.RADIX_REBOOT)) player.removeData(DEAttachments.RADIX_REBOOT_HISTORY);
    }

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The expired flag is cleared whether or not a restore ran, so each expiry triggers at
        // most one attempt.
        if (player.hasData(DEAttachments.RADIX_REBOOT_HISTORY)
            && player.getData(DEAttachments.RADIX_REBOOT_HISTORY).expired) {
            if (!player.hasEffect(DEMobEffects.RADIX_REBOOT) && player.isAlive()) tryPreventDeath(player);
            player.getData(DEAttachments.RADIX_REBOOT_HISTORY).expired = false;
        }
        // This must come after the expiry check above, which still needs the anchor that this line
        // drops.
        if (!player.hasEffect(DEMobEffects.RADIX_REBOOT)) player.removeData(DEAttachments.RADIX_REBOOT_ANCHOR);
        // Checks every 20 ticks for the marker drifting from saved cooldown.
        if (player.tickCount % 20 == 0) syncCooldown(player);
    }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        syncCooldown(player);
        var server = player.serverLevel().getServer();
        // The history attachment is recreated immediately, so a rewind frame exists from the first
        // tick after login.
        if (researched(player) && player.isAlive()
            && RebootCooldownSavedData.get(server).remaining(server, player.getUUID()) == 0) {
            player.getData(DEAttachments.RADIX_REBOOT_HISTORY).record(player, server.overworld().getGameTime());
        }
    }

    @SubscribeEvent
    public void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncCooldown(player);
    }

    /**
     * Re-adds the marker when it is missing, has a nonzero amplifier or differs by more than one
     * tick. For example, 100 ticks remaining against a shown 98 differ by 2, so it is replaced.
     * The effect is added without the ambient flag or particles but with an icon. The marker is
     * removed once the cooldown reaches zero.
     */
    private static void syncCooldown(ServerPlayer player) {
        var server = player.serverLevel().getServer();
        var remaining = RebootCooldownSavedData.get(server).remaining(server, player.getUUID());
        var visible = player.getEffect(DEMobEffects.RADIX_REBOOT_COOLDOWN);
        if (remaining > 0) {
            if (visible == null || Math.abs(visible.getDuration() - remaining) > 1 || visible.getAmplifier() != 0) {
                player.forceAddEffect(new MobEffectInstance(DEMobEffects.RADIX_REBOOT_COOLDOWN, remaining, 0, false, false, true), null);
            }
        } else if (visible != null) player.removeEffect(DEMobEffects.RADIX_REBOOT_COOLDOWN);
    }
}
