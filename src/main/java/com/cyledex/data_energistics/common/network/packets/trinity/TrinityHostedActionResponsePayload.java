/*
 * Carries the outcome of one hosted action back to the client. The codec writes the container id,
 * the action's payload type id, and then the outcome as a flag followed by its translation key. On
 * the client's main thread, handle gives the payload to the open menu only while that menu still
 * has the same container id and is a host.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The server's answer to a hosted action: which action (its payload type id) and how it went. */
public record TrinityHostedActionResponsePayload(int containerId, ResourceLocation action, Outcome outcome)
        implements CustomPacketPayload {
    public static final Type<TrinityHostedActionResponsePayload> TYPE = new Type<>(Data_Energistics.id("trinity_hosted_action_response"));

    /** accepted tells whether the host carried the action out; messageKey is the translation key shown. */
    public record Outcome(boolean accepted, String messageKey) {
    }

    /**
     * The codec limits the message key to 256 characters.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Outcome> OUTCOME_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, Outcome::accepted,
            ByteBufCodecs.stringUtf8(256), Outcome::messageKey,
            Outcome::new);

    /**
     * The field order here is the wire order, and it matches the record components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityHostedActionResponsePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TrinityHostedActionResponsePayload::containerId,
            ResourceLocation.STREAM_CODEC, TrinityHostedActionResponsePayload::action,
            OUTCOME_CODEC, TrinityHostedActionResponsePayload::outcome,
            TrinityHostedActionResponsePayload::new);

    @Override
    public Type<TrinityHostedActionResponsePayload> type() {
        return TYPE;
    }

    /** Client side: the answer goes to the open host menu the action came from. */
    public static void handle(TrinityHostedActionResponsePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            var menu = context.player().containerMenu;
            // A reply that arrives after the player has closed or changed menus fails the id check
            // and is ignored.
            if (menu != null && menu.containerId == payload.containerId && menu instanceof TrinityHostedActionHost host) {
                host.data_energistics$receiveHostedActionResponse(payload);
            }
        });
    }
}
