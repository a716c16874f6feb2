/*
 * Sends a block hit result to the server for a terminal pick-block request. The handler runs on
 * the main thread and passes the hit to TerminalSessions.pickBlock only when the sender is a
 * ServerPlayer.
 */
package com.cyledex.data_energistics.common.network.packets.terminal;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.terminal.player.session.TerminalSessions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TerminalPickBlockPayload(BlockHitResult hit) implements CustomPacketPayload {

    public static final Type<TerminalPickBlockPayload> TYPE = new Type<>(Data_Energistics.id("terminal_pick_block"));

    /**
     * The hit is written and read with the buffer's own block hit result methods, so both sides
     * share the same field layout and order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalPickBlockPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> buffer.writeBlockHitResult(payload.hit()),
                    buffer -> new TerminalPickBlockPayload(buffer.readBlockHitResult()));

    @Override
    public Type<TerminalPickBlockPayload> type() {
        return TYPE;
    }

    public static void handle(TerminalPickBlockPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            var player = context.player();
            // The instanceof check skips the call when the context player is not a ServerPlayer,
            // so the pick-block logic runs only with a server-side player.
            if (player instanceof ServerPlayer sp) {
                TerminalSessions.pickBlock(sp, payload.hit());
            }
        });
    }
}
