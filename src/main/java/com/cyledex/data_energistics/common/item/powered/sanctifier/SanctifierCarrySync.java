/*
 * Pushes each server player's sanctifier carry flags to that player and to everyone tracking them,
 * sending only when the flags differ from the value last cached for that player. A new observer
 * gets the target's current flags directly when tracking starts. Login, logout, respawn and
 * dimension change drop the cached value so the next tick resends, and server stop clears the
 * whole cache. The handlers are instance methods, so the cache lives in the registered instance.
 */
package com.cyledex.data_energistics.common.item.powered.sanctifier;

import com.cyledex.data_energistics.common.network.packets.sanctifier.SanctifierCarryPayload;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SanctifierCarrySync {
    /**
     * Last flags sent per player UUID; the default of -1 never equals a real flag value (0 to 7),
     * so an uncached player always triggers a send.
     */
    private final Object2IntMap<UUID> previous = new Object2IntOpenHashMap<>();

    public SanctifierCarrySync() {
        previous.defaultReturnValue(-1);
    }

    @SubscribeEvent
    public void tick(final PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof final ServerPlayer player)) return;

        final SanctifierCarryState state = SanctifierCarryState.fromInventory(player);
        // put returns the previous value, so one call both updates the cache and detects a change.
        if (previous.put(player.getUUID(), state.flags()) != state.flags())
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SanctifierCarryPayload(player.getId(), player.getUUID(), state.flags()));
    }

    @SubscribeEvent
    public void tracking(final PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof final ServerPlayer observer) || !(event.getTarget() instanceof final ServerPlayer target))
            return;

        PacketDistributor.sendToPlayer(observer, new SanctifierCarryPayload(target.getId(), target.getUUID(), SanctifierCarryState.fromInventory(target).flags()));
    }

    @SubscribeEvent
    public void login(final PlayerEvent.PlayerLoggedInEvent event) {
        previous.removeInt(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void logout(final PlayerEvent.PlayerLoggedOutEvent event) {
        previous.removeInt(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void respawn(final PlayerEvent.PlayerRespawnEvent event) {
        previous.removeInt(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void dimension(final PlayerEvent.PlayerChangedDimensionEvent event) {
        previous.removeInt(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void stopped(final ServerStoppedEvent event) {
        previous.clear();
    }
}
