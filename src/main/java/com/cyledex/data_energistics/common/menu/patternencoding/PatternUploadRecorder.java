/*
 * Records an upload only after a provider really took the pattern. It turns the committed provider
 * into its digest and adds one click to the server session under the ranking context. It then
 * sends the same digest, recipe type and upload source to the uploading player. The class holds no
 * state of its own; all counting lives in the session it is handed.
 */
package com.cyledex.data_energistics.common.menu.patternencoding;

import appeng.helpers.patternprovider.PatternContainer;

import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderSyncHelper;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternUploadSource;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternUploadSucceededPayload;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Counts a successful upload for ranking: in the session on the server, and in the player's own
 * statistics through a PatternUploadSucceededPayload.
 */
public final class PatternUploadRecorder {
    private PatternUploadRecorder() {
    }

    public static void record(ServerPlayer player, PatternEncodingPreferenceSession session,
                              @Nullable PatternEncodingRankingContext rankingContext,
                              @Nullable PatternContainer committedTarget, PatternUploadSource source) {
        // With no committed target there is no provider to credit, so neither the session nor the
        // player is told anything. This covers duplicate and refused uploads, whose TransferResult
        // carries no target.
        if (committedTarget == null) return;
        var digest = PatternProviderSyncHelper.providerDigest(committedTarget);
        session.recordClick(rankingContext, digest);
        // A null ranking context goes out as an empty Optional, because the payload carries the
        // recipe type id as an Optional rather than as a nullable value.
        PacketDistributor.sendToPlayer(player, new PatternUploadSucceededPayload(
                Optional.ofNullable(rankingContext).map(PatternEncodingRankingContext::recipeTypeId), digest, source));
    }
}
