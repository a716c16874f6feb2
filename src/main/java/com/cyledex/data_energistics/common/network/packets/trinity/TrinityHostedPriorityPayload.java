/*
 * Client request to set the open host's crafting priority. perform gives it to the host menu and
 * sends back whether it was accepted.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sets the host's crafting priority. */
public record TrinityHostedPriorityPayload(int containerId, int priority) implements TrinityHostedAction {
    /**
     * The response names this id to tell this action apart from the others.
     */
    public static final Type<TrinityHostedPriorityPayload> TYPE = new Type<>(Data_Energistics.id("trinity_hosted_priority"));

    /**
     * Priority is a plain VarInt, so negative priorities travel as well, taking five bytes each.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityHostedPriorityPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TrinityHostedPriorityPayload::containerId,
            ByteBufCodecs.VAR_INT, TrinityHostedPriorityPayload::priority,
            TrinityHostedPriorityPayload::new);

    @Override
    public Type<TrinityHostedPriorityPayload> type() {
        return TYPE;
    }

    public static void handle(TrinityHostedPriorityPayload payload, IPayloadContext context) {
        // The request goes through the shared checks in perform.
        TrinityHostedActionHost.perform(payload, context);
    }
}
