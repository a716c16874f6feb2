/*
 * Passes a successful pattern upload notice to the client-side handler, but only when the code
 * runs on the physical client.
 */
package com.cyledex.data_energistics.common.network.packets.patternencoding;

import com.cyledex.data_energistics.client.preferences.PatternUploadSucceededClientHandler;

import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class PatternUploadSucceededHandler {
    private PatternUploadSucceededHandler() {
    }

    public static void handle(PatternUploadSucceededPayload payload, Player player) {
        // A dedicated server returns here, so the handler in the client package is never called
        // there.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        PatternUploadSucceededClientHandler.handle(payload, player);
    }
}
