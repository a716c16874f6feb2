/*
 * Client-to-server request for tactical map markers around a chunk. handle passes the sender, the
 * center chunk and the radius to OrbitalTacticalMap.respond on the server's main thread. CHUNK is
 * package-visible so the response payload encodes its center the same way.
 */
package com.cyledex.data_energistics.common.network.packets.orbital.map;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.orbital.control.OrbitalTacticalMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The client's tactical map asking for the markers within a number of chunks around a chunk. */
public record OrbitalTacticalMapRequestPayload(ChunkPos center, int radius) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OrbitalTacticalMapRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(Data_Energistics.id("orbital_tactical_map_request"));
    /** A chunk as its two coordinates. */
    static final StreamCodec<RegistryFriendlyByteBuf, ChunkPos> CHUNK = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, chunk -> chunk.x,
            ByteBufCodecs.VAR_INT, chunk -> chunk.z,
            ChunkPos::new);
    /**
     * The center goes first and the radius second. The radius is a var int, so a small radius such
     * as 4 costs one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrbitalTacticalMapRequestPayload> STREAM_CODEC = StreamCodec.composite(
            CHUNK, OrbitalTacticalMapRequestPayload::center,
            ByteBufCodecs.VAR_INT, OrbitalTacticalMapRequestPayload::radius,
            OrbitalTacticalMapRequestPayload::new);

    @Override
    public CustomPacketPayload.Type<OrbitalTacticalMapRequestPayload> type() {
        return TYPE;
    }

    public static void handle(OrbitalTacticalMapRequestPayload payload, IPayloadContext context) {
        // Queued for the main thread, where the server player and its level can be read.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                OrbitalTacticalMap.respond(player, payload.center(), payload.radius());
            }
        });
    }
}
