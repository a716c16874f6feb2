/*
 * Client click on a host pattern slot, carried as container id, slot index and mouse button in
 * three VarInts in that order. perform routes it to the open host menu, which decides what the
 * click does and reports the outcome.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** A click on one of the host's pattern slots with the given mouse button. */
public record TrinityHostedPatternSlotPayload(int containerId, int slot, int button) implements TrinityHostedAction {
    public static final Type<TrinityHostedPatternSlotPayload> TYPE = new Type<>(Data_Energistics.id("trinity_hosted_pattern_slot"));

    /**
     * Any int decodes for slot and button; only the host menu gives them meaning.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityHostedPatternSlotPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TrinityHostedPatternSlotPayload::containerId,
            ByteBufCodecs.VAR_INT, TrinityHostedPatternSlotPayload::slot,
            ByteBufCodecs.VAR_INT, TrinityHostedPatternSlotPayload::button,
            TrinityHostedPatternSlotPayload::new);

    @Override
    public Type<TrinityHostedPatternSlotPayload> type() {
        return TYPE;
    }

    public static void handle(TrinityHostedPatternSlotPayload payload, IPayloadContext context) {
        // A menu with another container id drops the click without a reply.
        TrinityHostedActionHost.perform(payload, context);
    }
}
