/*
 * Tells the client whether terminal pick-block is enabled by sending a single boolean. On the main
 * thread, the value is passed to TerminalPickBlockClient.enabled.
 */
package com.cyledex.data_energistics.common.network.packets.terminal;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.terminal.magnet.TerminalPickBlockClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TerminalPickBlockStatePayload(boolean enabled) implements CustomPacketPayload {

    public static final Type<TerminalPickBlockStatePayload> TYPE =
            new Type<>(Data_Energistics.id("terminal_pick_block_state"));

    /**
     * A composite with one BOOL field writes a single byte, so the packet body is one byte long.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalPickBlockStatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    TerminalPickBlockStatePayload::enabled,
                    TerminalPickBlockStatePayload::new);

    @Override
    public Type<TerminalPickBlockStatePayload> type() {
        return TYPE;
    }

    public static void handle(TerminalPickBlockStatePayload payload, IPayloadContext context) {
        // enqueueWork defers the client update to the main thread rather than running it where the
        // packet was decoded.
        context.enqueueWork(() -> TerminalPickBlockClient.enabled(payload.enabled()));
    }
}
