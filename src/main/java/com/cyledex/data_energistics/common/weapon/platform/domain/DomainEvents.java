/*
 * Connects server events to the stasis state kept in StasisDomainSavedData and to the checks in
 * DomainStasis. Each server tick advances the saved state. Damage to a frozen entity is captured
 * as a payload and cancelled. Deaths, logouts, chunk unloads and server stop are passed on to the
 * saved state. Frozen players have block clicks, item use, entity interaction and block breaking
 * cancelled. These are instance methods, so an instance of the class is what must be registered on
 * the event bus.
 */
package com.cyledex.data_energistics.common.weapon.platform.domain;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class DomainEvents {
    /**
     * Runs in the Pre phase, at the start of each server tick.
     */
    @SubscribeEvent
    public void tick(ServerTickEvent.Pre event) {
        StasisDomainSavedData.get(event.getServer()).tick(event.getServer());
    }

    /**
     * Highest priority lets the deferral cancel the damage before lower-priority listeners act on
     * it. The payload is marked non-direct, so replay goes through LivingEntity.hurt, and the
     * float amount widens to double.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void damage(LivingIncomingDamageEvent event) {
        if (DomainStasis.defer(event.getEntity(), new DeferredImpact.Damage(
                DeferredSource.capture(event.getSource()), event.getAmount(), false))) {
            event.setCanceled(true);
        }
    }

    /**
     * Lowest priority runs after the other death listeners. Only server-side deaths reach the
     * saved state, keyed by the dead entity's UUID.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void died(LivingDeathEvent event) {
        if (event.getEntity().level() instanceof ServerLevel level) {
            StasisDomainSavedData.get(level.getServer()).discard(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only server-side logouts are passed on: endOwner gets the server and the leaving
        // player's UUID.
        if (event.getEntity().level() instanceof ServerLevel level) {
            StasisDomainSavedData.get(level.getServer())
                    .endOwner(level.getServer(), event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        // The saved data's static release is called with the stopping server.
        StasisDomainSavedData.release(event.getServer());
    }

    @SubscribeEvent
    public void unloaded(ChunkEvent.Unload event) {
        // Only LevelChunk instances in server levels are passed on; other chunk types, such as
        // proto chunks, are skipped.
        if (event.getLevel() instanceof ServerLevel level
                && event.getChunk() instanceof LevelChunk chunk) {
            StasisDomainSavedData.get(level.getServer()).unload(chunk);
        }
    }

    @SubscribeEvent
    public void leftClick(PlayerInteractEvent.LeftClickBlock event) {
        // This handler and the ones below cancel the action whenever DomainStasis.frozen reports
        // the acting player as frozen. That check already excludes creative, spectator and
        // permission-level-2 players.
        if (DomainStasis.frozen(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void rightBlock(PlayerInteractEvent.RightClickBlock event) {
        if (DomainStasis.frozen(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void rightItem(PlayerInteractEvent.RightClickItem event) {
        if (DomainStasis.frozen(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void entityInteract(PlayerInteractEvent.EntityInteract event) {
        if (DomainStasis.frozen(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void breakBlock(BlockEvent.BreakEvent event) {
        if (DomainStasis.frozen(event.getPlayer())) {
            event.setCanceled(true);
        }
    }
}
