/*
 * Sends a visuals payload to every client within 128 blocks of an endpoint's block centre. It does
 * nothing when the endpoint's level is not a ServerLevel.
 */
package com.cyledex.data_energistics.common.orbital.control;

import com.cyledex.data_energistics.common.blockentity.orbital.OrbitalEndpointBlockEntity;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends the orbital projection and attack visuals to the clients in range of where they show. */
public final class OrbitalVisuals {
    /** Blocks from the endpoint within which a client is sent its visuals. */
    public static final double RANGE = 128.0D;

    private OrbitalVisuals() {
    }

    public static void broadcast(OrbitalEndpointBlockEntity endpoint, CustomPacketPayload payload) {
        if (endpoint.getLevel() instanceof ServerLevel level) {
            var pos = endpoint.getBlockPos();
            // Passing null excludes no one, so the player who caused the visual also receives it.
            // The 0.5 offsets measure range from the block's centre.
            PacketDistributor.sendToPlayersNear(level, null, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, RANGE, payload);
        }
    }
}
