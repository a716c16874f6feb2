/*
 * Client request, identified only by its container id, asking the open Trinity host to build its
 * structure. handle passes it to TrinityHostedActionHost.perform, which checks the open menu and
 * answers with the outcome.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks the host to build its structure from the network's stock. */
public record TrinityHostedAutoBuildPayload(int containerId) implements TrinityHostedAction {
    public static final Type<TrinityHostedAutoBuildPayload> TYPE = new Type<>(Data_Energistics.id("trinity_hosted_auto_build"));

    /**
     * The whole payload is one VarInt, so container ids below 128 fit in a single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityHostedAutoBuildPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TrinityHostedAutoBuildPayload::containerId,
            TrinityHostedAutoBuildPayload::new);

    @Override
    public Type<TrinityHostedAutoBuildPayload> type() {
        return TYPE;
    }

    public static void handle(TrinityHostedAutoBuildPayload payload, IPayloadContext context) {
        // All menu checks and the reply happen in perform.
        TrinityHostedActionHost.perform(payload, context);
    }
}
