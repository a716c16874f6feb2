/*
 * Records a successful upload reported by the server in the local statistics. The payload's
 * optional recipe type becomes a ranking context, or null, which files the count under the no-type
 * bucket, and the count is saved at once.
 */
package com.cyledex.data_energistics.client.preferences;

import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternUploadSucceededPayload;

import net.minecraft.world.entity.player.Player;

/** Counts a successful upload in the client's provider statistics. */
public final class PatternUploadSucceededClientHandler {
    private PatternUploadSucceededClientHandler() {
    }

    public static void handle(PatternUploadSucceededPayload payload, Player player) {
        PatternEncodingClientPreferencesAccess.get().recordUpload(
                payload.recipeTypeId().map(PatternEncodingRankingContext::of).orElse(null), payload.providerDigest());
    }
}
