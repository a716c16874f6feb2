/*
 * Server-to-client acknowledgement carrying a menu container id and the preference revision the
 * server took. It is sent by the handler of PatternEncodingPreferencesSyncPayload. On the client,
 * handle passes it with the context player to PatternEncodingPreferencesAckHandler on the main
 * thread.
 */
package com.cyledex.data_energistics.common.network.packets.patternencoding;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The server took the preference snapshot of this revision for the menu with this container id. */
public record PatternEncodingPreferencesAckPayload(int containerId, int revision) implements CustomPacketPayload {
    public static final Type<PatternEncodingPreferencesAckPayload> TYPE = new Type<>(Data_Energistics.id("pattern_encoding_preferences_ack"));

    /**
     * Both numbers are var ints, with the container id first.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PatternEncodingPreferencesAckPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PatternEncodingPreferencesAckPayload::containerId,
            ByteBufCodecs.VAR_INT, PatternEncodingPreferencesAckPayload::revision,
            PatternEncodingPreferencesAckPayload::new);

    @Override
    public Type<PatternEncodingPreferencesAckPayload> type() {
        return TYPE;
    }

    public static void handle(PatternEncodingPreferencesAckPayload payload, IPayloadContext context) {
        // Queued for the client's main thread, where context.player() is the client's own player.
        context.enqueueWork(() -> PatternEncodingPreferencesAckHandler.handle(payload, context.player()));
    }
}
