/*
 * Server-side handlers that keep research state in step with the game's lifecycle. Logins and
 * datapack syncs send each affected player a catalog snapshot built for that player. Reloads
 * register the research data listener. After each server tick, pending material calculations in
 * the saved data are advanced. Server stopping cancels those calculations, and logout and server
 * stop are passed on to team session handling.
 */
package com.cyledex.data_energistics.common.research.lifecycle;

import com.cyledex.data_energistics.common.network.packets.research.ResearchSnapshotPayload;
import com.cyledex.data_energistics.common.research.persistence.ResearchSavedData;
import com.cyledex.data_energistics.common.research.synchronization.ResearchSnapshots;
import com.cyledex.data_energistics.common.research.team.ResearchTeams;
import com.cyledex.data_energistics.data.research.ResearchReloadListener;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ResearchEvents {
    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sendCatalog(player);
        }
    }

    @SubscribeEvent
    public void datapackSync(OnDatapackSyncEvent event) {
        // A non-null player means one player is being synced. A null player means every player
        // online must receive the catalog.
        if (event.getPlayer() != null) {
            sendCatalog(event.getPlayer());
        } else {
            event.getPlayerList().getPlayers().forEach(ResearchEvents::sendCatalog);
        }
    }

    private static void sendCatalog(ServerPlayer player) {
        // The catalog is built separately for each recipient from that player's own view.
        PacketDistributor.sendToPlayer(player, new ResearchSnapshotPayload(-1, ResearchSnapshots.catalog(player)));
    }

    @SubscribeEvent
    public void addReloadListener(AddReloadListenerEvent event) {
        // A new listener is created on every reload, holding that reload's registry access.
        event.addListener(new ResearchReloadListener(event.getRegistryAccess()));
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        ResearchTeams.onLogout(event);
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        // This runs in the Post phase, after each server tick's main work.
        ResearchSavedData.get(event.getServer()).tickMaterialCalculations(event.getServer());
    }

    @SubscribeEvent
    public void stopping(ServerStoppingEvent event) {
        // Calculations are cancelled while the server is still running, before the later
        // ServerStoppedEvent clears team sessions.
        ResearchSavedData.get(event.getServer()).cancelMaterialCalculations();
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        ResearchTeams.clearSessions(event);
    }
}
