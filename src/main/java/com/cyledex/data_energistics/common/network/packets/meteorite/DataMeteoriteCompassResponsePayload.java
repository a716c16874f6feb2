/*
 * Carries the chunk position a compass lookup was made for, together with the closest meteorite
 * position, if one was found. The codec writes the chunk through the package's shared chunk codec
 * and then the optional block position. On receipt, handle defers the payload to the main thread,
 * where DataMeteoriteCompassResponseHandler caches it.
 */
package com.cyledex.data_energistics.common.network.packets.meteorite;

import com.cyledex.data_energistics.Data_Energistics;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DataMeteoriteCompassResponsePayload(
        ChunkPos requestedPos,
        Optional<BlockPos> closestMeteorite
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DataMeteoriteCompassResponsePayload> TYPE =
            new CustomPacketPayload.Type<>(Data_Energistics.id("data_meteorite_compass_response"));

    /**
     * Field order on the wire is requestedPos then closestMeteorite, and decode reads them back in
     * that order into the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataMeteoriteCompassResponsePayload> STREAM_CODEC =
            StreamCodec.composite(
                    DataMeteoritePayloadCodecs.CHUNK_POSITION,
                    DataMeteoriteCompassResponsePayload::requestedPos,
                    ByteBufCodecs.optional(BlockPos.STREAM_CODEC),
                    DataMeteoriteCompassResponsePayload::closestMeteorite,
                    DataMeteoriteCompassResponsePayload::new
            );

    @Override
    public CustomPacketPayload.Type<DataMeteoriteCompassResponsePayload> type() {
        return TYPE;
    }

    public static void handle(DataMeteoriteCompassResponsePayload payload, IPayloadContext context) {
        // enqueueWork moves the caching off the network thread onto the main thread.
        context.enqueueWork(() -> DataMeteoriteCompassResponseHandler.cacheSyncedCompassResult(payload));
    }
}
