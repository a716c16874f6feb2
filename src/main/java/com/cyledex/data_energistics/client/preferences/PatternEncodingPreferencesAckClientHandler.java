/*
 * Passes the server's acknowledgement of a preference snapshot, identified by container id and
 * revision, to PatternEncodingPreferencesClient; the player argument is not used.
 */
package com.cyledex.data_energistics.client.preferences;

import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternEncodingPreferencesAckPayload;

import net.minecraft.world.entity.player.Player;

/** Marks the preference snapshot the server took as delivered, so a deferred one may go. */
public final class PatternEncodingPreferencesAckClientHandler {
    private PatternEncodingPreferencesAckClientHandler() {
    }

    public static void handle(PatternEncodingPreferencesAckPayload payload, Player player) {
        PatternEncodingPreferencesClient.acknowledge(payload.containerId(), payload.revision());
    }
}
