/*
 * Client request that the open host give its patterns back to the player. Only the container id is
 * sent; perform runs the refund on the matching host menu and replies with the outcome.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Gives the host's patterns back to the player. */
public record TrinityRefundPatternsPayload(int containerId) implements TrinityHostedAction {
    public static final Type<TrinityRefundPatternsPayload> TYPE = new Type<>(Data_Energistics.id("trinity_refund_patterns"));

    /**
     * The whole payload is one VarInt container id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityRefundPatternsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TrinityRefundPatternsPayload::containerId,
            TrinityRefundPatternsPayload::new);

    @Override
    public Type<TrinityRefundPatternsPayload> type() {
        return TYPE;
    }

    public static void handle(TrinityRefundPatternsPayload payload, IPayloadContext context) {
        // A stale container id drops the request unanswered.
        TrinityHostedActionHost.perform(payload, context);
    }
}
