/*
 * Carries one chunk position from client to server and back. handle runs on the server's main
 * thread, looks up the closest meteorite to that chunk in the sender's level, and sends the answer
 * to the sender in a DataMeteoriteCompassResponsePayload. That response repeats the requested
 * chunk, so the client can file the answer under the chunk it asked about.
 */
package com.cyledex.data_energistics.common.network.packets.meteorite;

import appeng.server.services.compass.ServerCompassService;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A compass asking the server for the meteorite closest to one chunk of the asking player's level.
 */
public record DataMeteoriteCompassRequestPayload(ChunkPos requestedPos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DataMeteoriteCompassRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(Data_Energistics.id("data_meteorite_compass_request"));

    /**
     * Only the chunk is written, through DataMeteoritePayloadCodecs.CHUNK_POSITION; decoding
     * builds the record with its canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataMeteoriteCompassRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    DataMeteoritePayloadCodecs.CHUNK_POSITION,
                    DataMeteoriteCompassRequestPayload::requestedPos,
                    DataMeteoriteCompassRequestPayload::new
            );

    @Override
    public CustomPacketPayload.Type<DataMeteoriteCompassRequestPayload> type() {
        return TYPE;
    }

    /** Searches on the main thread and answers the asking player with the requested chunk. */
    public static void handle(DataMeteoriteCompassRequestPayload payload, IPayloadContext context) {
        // The search reads the server level, so it is queued for the main thread instead of
        // running on the thread that decoded the packet.
        context.enqueueWork(() -> {
            // A context player that is not a server player gets no answer. The client has already
            // marked that chunk as requested, so it keeps reading empty for it.
            if (context.player() instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, new DataMeteoriteCompassResponsePayload(payload.requestedPos(),
                        ServerCompassService.getClosestMeteorite(player.serverLevel(), payload.requestedPos())));
            }
        });
    }
}
