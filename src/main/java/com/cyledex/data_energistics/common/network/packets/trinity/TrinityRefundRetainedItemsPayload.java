/*
 * Client request that the open host return the items it kept from unfinished jobs. It is sent as
 * the container id alone and carried out through perform, which answers with the host's outcome.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Gives the items the host retained from unfinished jobs back. */
public record TrinityRefundRetainedItemsPayload(int containerId) implements TrinityHostedAction {
    public static final Type<TrinityRefundRetainedItemsPayload> TYPE = new Type<>(Data_Energistics.id("trinity_refund_retained_items"));

    /**
     * Uses the same one-VarInt layout as the other id-only actions; only the type id tells them
     * apart.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityRefundRetainedItemsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TrinityRefundRetainedItemsPayload::containerId,
            TrinityRefundRetainedItemsPayload::new);

    @Override
    public Type<TrinityRefundRetainedItemsPayload> type() {
        return TYPE;
    }

    public static void handle(TrinityRefundRetainedItemsPayload payload, IPayloadContext context) {
        // The action runs only on a matching open host menu.
        TrinityHostedActionHost.perform(payload, context);
    }
}
