/*
 * Client shift-click on one host pattern slot. The container id and slot index go as two VarInts,
 * and perform gives them to the open host menu and sends its outcome back.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Moves the pattern in one of the host's slots out at once (shift-click). */
public record TrinityHostedPatternQuickMovePayload(int containerId, int slot) implements TrinityHostedAction {
    public static final Type<TrinityHostedPatternQuickMovePayload> TYPE = new Type<>(Data_Energistics.id("trinity_hosted_pattern_quick_move"));

    /**
     * The codec accepts any int as the slot index; judging its range is left to the host menu.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityHostedPatternQuickMovePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TrinityHostedPatternQuickMovePayload::containerId,
            ByteBufCodecs.VAR_INT, TrinityHostedPatternQuickMovePayload::slot,
            TrinityHostedPatternQuickMovePayload::new);

    @Override
    public Type<TrinityHostedPatternQuickMovePayload> type() {
        return TYPE;
    }

    public static void handle(TrinityHostedPatternQuickMovePayload payload, IPayloadContext context) {
        // This action shares the menu checks and the reply of every other hosted action.
        TrinityHostedActionHost.perform(payload, context);
    }
}
