/*
 * Client-to-server snapshot of pattern encoding preferences for one open menu. The server first
 * checks that the sender's open menu is a preference menu with the named container id. It then
 * turns the statistics into a provider-to-count map and passes the revision, the flag, the ranking
 * context and the map to that menu's preference session. Only when the session reports the
 * snapshot as taken does the server answer with a PatternEncodingPreferencesAckPayload that
 * carries the same container id and revision, so the client can tell which snapshot landed.
 */
package com.cyledex.data_energistics.common.network.packets.patternencoding;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreferenceMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderClickStatistic;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A client's preference snapshot for the encoding menu it has open: whether the recipe type is
 * recorded on processing patterns, and its upload counts for the providers listed, under the
 * recipe type named. Revisions grow with each snapshot of one menu.
 */
public record PatternEncodingPreferencesSyncPayload(int containerId, int revision, boolean patternSourceEnabled,
                                                    Optional<ResourceLocation> recipeTypeId,
                                                    List<PatternProviderClickStatistic> statistics) implements CustomPacketPayload {
    public static final Type<PatternEncodingPreferencesSyncPayload> TYPE = new Type<>(Data_Energistics.id("pattern_encoding_preferences_sync"));

    /**
     * Each statistic is a provider digest of at most 64 characters followed by a var long count. A
     * longer digest makes the codec throw.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, PatternProviderClickStatistic> STATISTIC_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64), PatternProviderClickStatistic::providerDigest,
            ByteBufCodecs.VAR_LONG, PatternProviderClickStatistic::count,
            PatternProviderClickStatistic::new);

    /** At most 512 statistics per snapshot. */
    public static final StreamCodec<RegistryFriendlyByteBuf, PatternEncodingPreferencesSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PatternEncodingPreferencesSyncPayload::containerId,
            ByteBufCodecs.VAR_INT, PatternEncodingPreferencesSyncPayload::revision,
            ByteBufCodecs.BOOL, PatternEncodingPreferencesSyncPayload::patternSourceEnabled,
            ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC), PatternEncodingPreferencesSyncPayload::recipeTypeId,
            STATISTIC_CODEC.apply(ByteBufCodecs.list(512)), PatternEncodingPreferencesSyncPayload::statistics,
            PatternEncodingPreferencesSyncPayload::new);

    @Override
    public Type<PatternEncodingPreferencesSyncPayload> type() {
        return TYPE;
    }

    /**
     * Hands the snapshot to the preference session of the sender's open menu, when it is the menu
     * named, and acknowledges it when taken. A negative count is refused with an exception.
     */
    public static void handle(PatternEncodingPreferencesSyncPayload payload, IPayloadContext context) {
        // Queued for the main thread, which reads player.containerMenu and changes the menu's
        // session.
        context.enqueueWork(() -> {
            var player = context.player();
            // Both checks are needed: the sender must have a preference menu open, and it must be
            // the very menu the snapshot was made for. A snapshot for a closed or replaced menu is
            // dropped without an acknowledgement.
            if (!(player.containerMenu instanceof PatternEncodingPreferenceMenu menu)
                    || player.containerMenu.containerId != payload.containerId) return;
            // Duplicate digests collapse, and the later statistic's count wins. For example, a:3
            // followed by a:5 gives a mapped to 5.
            var clicks = new Object2LongOpenHashMap<String>();
            payload.statistics.forEach(statistic -> clicks.put(statistic.providerDigest(), statistic.count()));
            // An absent recipe type id becomes a null ranking context. applySnapshot decides
            // whether to take the snapshot and returns that decision.
            var taken = menu.data_energistics$getPreferenceSession().applySnapshot(
                    payload.revision, payload.patternSourceEnabled, payload.recipeTypeId.map(PatternEncodingRankingContext::of).orElse(null), clicks);
            // Only a taken snapshot is acknowledged, echoing the container id and revision it
            // arrived with. The ServerPlayer check supplies the type that sending needs.
            if (taken && player instanceof ServerPlayer serverPlayer) {
                PacketDistributor.sendToPlayer(serverPlayer, new PatternEncodingPreferencesAckPayload(payload.containerId, payload.revision));
            }
        });
    }
}
