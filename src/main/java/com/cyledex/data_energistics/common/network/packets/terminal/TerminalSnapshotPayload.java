/*
 * Delivers a server-built terminal session snapshot to the client overlay. The container id,
 * session UUID, sequence number and a compound tag are written in that order. Decoding reads them
 * back and checks the envelope and the size of the storage lists, and the handler passes the whole
 * payload to TerminalOverlayClient.receive on the main thread. Validation runs in the decoder
 * rather than in a compact constructor.
 */
package com.cyledex.data_energistics.common.network.packets.terminal;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TerminalSnapshotPayload(int containerId, UUID sessionId, long sequence,
                                      CompoundTag snapshot) implements CustomPacketPayload {

    public static final Type<TerminalSnapshotPayload> TYPE = new Type<>(Data_Energistics.id("terminal_snapshot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalSnapshotPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.containerId());
                buffer.writeUUID(payload.sessionId());
                buffer.writeVarLong(payload.sequence());
                buffer.writeNbt(payload.snapshot());
            },
            buffer -> {
                int containerId = buffer.readVarInt();
                UUID sessionId = buffer.readUUID();
                long sequence = buffer.readVarLong();
                CompoundTag snapshot = buffer.readNbt();
                // getLong gives 0 for a missing key, so a snapshot without storage_revision
                // passes. Type 10 selects compound lists, and a missing or differently typed list
                // counts as empty. For example, 400 storage entries plus 113 removed entries total
                // 513 and are rejected, while a total of 512 passes.
                if (containerId < 0 || sequence < 0 || snapshot == null || snapshot.getLong("storage_revision") < 0
                        || snapshot.getList("storage", 10).size()
                        + snapshot.getList("storage_removed", 10).size() > 512) {
                    throw new IllegalArgumentException("Invalid terminal snapshot");
                }
                return new TerminalSnapshotPayload(containerId, sessionId, sequence, snapshot);
            });

    @Override
    public Type<TerminalSnapshotPayload> type() {
        return TYPE;
    }

    public static void handle(TerminalSnapshotPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> TerminalOverlayClient.receive(payload));
    }
}
