/*
 * Keeps one PlatformRuntime per player UUID in a static map and drives it from player tick events.
 * runtime() creates, replaces or closes the session to match the player's equipped platform, life
 * and spectator state, and level. The tick handler runs the runtime, radar and ore survey, then
 * every 5 ticks pushes a snapshot and shield state to the player. Logout and server stop close and
 * drop sessions, and a player who starts tracking another is sent that player's shield visual.
 */
package com.cyledex.data_energistics.common.weapon.platform.runtime;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.ability.PlatformMotionState;
import com.cyledex.data_energistics.common.weapon.platform.equipment.EquippedWeaponPlatform;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.protocol.ShieldVisualSnapshot;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jspecify.annotations.Nullable;

/// Ticks each player's equipped weapon platform and keeps the clients' view of it in sync.
public final class WeaponPlatformTicker {
    private static final Object2ObjectOpenHashMap<UUID, PlatformRuntime> PLAYERS =
            new Object2ObjectOpenHashMap<>();

    /**
     * Closes and drops the session for a dead or spectating player, or one with no platform. It
     * replaces the session when the player instance, platform stack or level differs by identity
     * from the stored one.
     */
    public static @Nullable PlatformRuntime runtime(ServerPlayer player) {
        ItemStack platform = EquippedWeaponPlatform.find(player);
        if (!player.isAlive() || player.isSpectator() || platform.isEmpty()) {
            var removed = PLAYERS.remove(player.getUUID());
            if (removed != null) removed.close();
            return null;
        }
        var current = PLAYERS.get(player.getUUID());
        if (current == null || current.player != player || current.platform != platform ||
                current.level != player.serverLevel()) {
            if (current != null) current.close();
            current = new PlatformRuntime(player, platform);
            PLAYERS.put(player.getUUID(), current);
        }
        return current;
    }

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Read before runtime() may remove the entry, so the empty snapshot below is sent on the
        // tick the session ends.
        var configured = PLAYERS.containsKey(player.getUUID());
        var runtime = runtime(player);
        if (runtime == null) {
            if (player.hasData(DEAttachments.PLATFORM_MOTION)) {
                PlatformMotionState motion = player.getData(DEAttachments.PLATFORM_MOTION);
                // Clears leftover detached noclip motion only once the slightly shrunk bounding
                // box is free of collisions, so the player is not left stuck inside blocks.
                if (motion.detached && motion.noclip &&
                        player.level().noCollision(player, player.getBoundingBox().deflate(0.01))) {
                    motion.noclip = false;
                    motion.detached = false;
                    player.noPhysics = player.isSpectator();
                }
            }
            if (configured) {
                PlatformRpc.push(player, PlatformSnapshot.EMPTY);
                PlatformRpc.shield(player);
            }
            return;
        }
        try {
            // A failed runtime skips its logic but still reaches the snapshot sync below.
            if (!runtime.failed) {
                runtime.tick();
                runtime.radar.tick(runtime);
                runtime.oreSurvey.tick(runtime);
            }
        } catch (RuntimeException exception) {
            // A failing platform closes its flights and stays paused until its runtime is recreated.
            runtime.failed = true;
            runtime.close();
            Data_Energistics.LOGGER.error("Weapon platform paused for player {} in {}",
                    player.getUUID(), player.level().dimension().location(), exception);
        }
        // Syncs every fifth tick whether or not the runtime failed; snapshotSyncFailed limits
        // logging to the first failure in a row.
        if (player.tickCount % 5 == 0) try {
            PlatformRpc.push(player, PlatformSnapshot.capture(runtime));
            PlatformRpc.shield(player);
            runtime.snapshotSyncFailed = false;
        } catch (RuntimeException exception) {
            // Log once per run of failures; a successful sync resets the flag.
            if (!runtime.snapshotSyncFailed) Data_Energistics.LOGGER.error(
                    "Weapon platform snapshot synchronization failed for player {} in {}",
                    player.getUUID(), player.level().dimension().location(), exception);
            runtime.snapshotSyncFailed = true;
        }
    }

    @SubscribeEvent
    public void tracking(PlayerEvent.StartTracking event) {
        // Only player-to-player tracking sends the target's shield visual to the observer.
        if (event.getEntity() instanceof ServerPlayer observer &&
                event.getTarget() instanceof ServerPlayer target) {
            RPCPacketDistributor.rpcToPlayer(observer, "data_energistics:weapon_platform_shield_visual",
                    ShieldVisualSnapshot.capture(target));
        }
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        var runtime = PLAYERS.remove(event.getEntity().getUUID());
        if (runtime != null) runtime.close();
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        // Each session is closed before the map is cleared, so deployed flights are discarded.
        PLAYERS.values().forEach(PlatformRuntime::close);
        PLAYERS.clear();
    }
}
