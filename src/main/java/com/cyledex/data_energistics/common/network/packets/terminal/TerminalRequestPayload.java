/*
 * Carries a terminal action from a client to the server's session handler. The fields are
 * container id, session UUID, sequence number, an action name of up to 64 characters and a
 * compound tag of arguments. The codec writes them in that order and reads them back in the same
 * order, the compact constructor checks the envelope, and the handler passes the request to
 * TerminalSessions.handle on the main thread when the sender is a ServerPlayer.
 */
package com.cyledex.data_energistics.common.network.packets.terminal;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.terminal.player.session.TerminalSessions;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TerminalRequestPayload(int containerId, UUID sessionId, long sequence, String action,
                                     CompoundTag data) implements CustomPacketPayload {

    public static final Type<TerminalRequestPayload> TYPE = new Type<>(Data_Energistics.id("terminal_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalRequestPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.containerId());
                buffer.writeUUID(payload.sessionId());
                buffer.writeVarLong(payload.sequence());
                buffer.writeUtf(payload.action(), 64);
                buffer.writeNbt(payload.data());
            },
            buffer -> {
                int containerId = buffer.readVarInt();
                UUID sessionId = buffer.readUUID();
                long sequence = buffer.readVarLong();
                String action = buffer.readUtf(64);
                // readNbt can yield null, which is turned into an exception here so the record's
                // data is never null.
                CompoundTag data = buffer.readNbt();
                if (data == null) throw new IllegalArgumentException("Missing terminal request data");
                return new TerminalRequestPayload(containerId, sessionId, sequence, action, data);
            });

    public TerminalRequestPayload {
        // data.size() counts top-level keys only, so a tag with 32 keys passes and one with 33
        // fails, whatever is nested inside. The action length is counted in Java chars, matching
        // the 64 limit used by the codec.
        if (containerId < 0 || sequence < 0 || action.isBlank() || action.length() > 64 || data.size() > 32) {
            throw new IllegalArgumentException("Invalid terminal request envelope");
        }
    }

    @Override
    public Type<TerminalRequestPayload> type() {
        return TYPE;
    }

    public static void handle(TerminalRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) TerminalSessions.handle(player, payload);
        });
    }
}
