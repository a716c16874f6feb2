/*
 * Forwards an acknowledgement of pattern encoding preferences to the client-side preferences
 * handler, but only when running on the physical client.
 */
package com.cyledex.data_energistics.common.network.packets.patternencoding;

import com.cyledex.data_energistics.client.preferences.PatternEncodingPreferencesAckClientHandler;

import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class PatternEncodingPreferencesAckHandler {
    private PatternEncodingPreferencesAckHandler() {
    }

    public static void handle(PatternEncodingPreferencesAckPayload payload, Player player) {
        // A dedicated server returns here, so the handler in the client package is never called
        // there.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        PatternEncodingPreferencesAckClientHandler.handle(payload, player);
    }
}
