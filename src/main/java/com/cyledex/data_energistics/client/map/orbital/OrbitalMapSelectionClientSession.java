/*
 * Holds one static selection session: begin sends a tactical map request, accept keeps the markers
 * of matching answers, and cancel clears both, while isActive and markers are what the map reads.
 * The request doubles as the active flag, so a session is running exactly while it is non-null.
 */
package com.cyledex.data_energistics.client.map.orbital;

import com.cyledex.data_energistics.client.hud.orbital.OrbitalControlHudClientState;
import com.cyledex.data_energistics.common.network.packets.orbital.map.OrbitalTacticalMapRequestPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.map.OrbitalTacticalMapResponsePayload;
import com.cyledex.data_energistics.common.orbital.control.OrbitalTacticalMap;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Picking an orbital target on a map: begun when a map opens while orbital control is linked, it asks the server for
 * the tactical map around the player for the map to show, and keeps the markers of the answer to that request; the
 * orbital key cancels it.
 */
public final class OrbitalMapSelectionClientSession {
    private static @Nullable OrbitalTacticalMapRequestPayload request;
    private static List<OrbitalTacticalMapResponsePayload.Marker> markers = List.of();

    private OrbitalMapSelectionClientSession() {
    }

    /** Starts a selection around the local player, unless one runs or no console is linked. */
    public static void begin() {
        var player = Minecraft.getInstance().player;
        if (request != null || player == null || !OrbitalControlHudClientState.snapshot().linked()) return;
        // Centred on the chunk the player stands in, asking for the largest radius the tactical
        // map allows.
        request = new OrbitalTacticalMapRequestPayload(new ChunkPos(player.blockPosition()), OrbitalTacticalMap.MAX_RADIUS);
        // Markers from an earlier session are dropped before the new answer arrives.
        markers = List.of();
        PacketDistributor.sendToServer(request);
    }

    /** Keeps the markers of an answer to the running request; any other answer is stale. */
    public static void accept(OrbitalTacticalMapResponsePayload response) {
        // Answers are matched by centre only; after cancel, or when they are for a request around
        // another chunk, they are ignored.
        if (request != null && request.center().equals(response.center())) {
            markers = response.markers();
        }
    }

    public static void cancel() {
        // Clearing the request also makes any late answer stale.
        request = null;
        markers = List.of();
    }

    public static boolean isActive() {
        return request != null;
    }

    public static List<OrbitalTacticalMapResponsePayload.Marker> markers() {
        return markers;
    }
}
