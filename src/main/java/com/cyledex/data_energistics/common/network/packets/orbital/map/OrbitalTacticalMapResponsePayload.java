/*
 * Server-to-client answer to a tactical map request. It repeats the requested center and radius
 * and carries the markers found. On the client, handle passes the whole payload to
 * OrbitalMapSelectionClientSession on the main thread. Marker is the entry for one entity and is
 * encoded with its own codec inside a bounded list.
 */
package com.cyledex.data_energistics.common.network.packets.orbital.map;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.map.orbital.OrbitalMapSelectionClientSession;
import com.cyledex.data_energistics.common.orbital.control.OrbitalTacticalMap;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The server's tactical map for a request: the area it covers and the living things in it. */
public record OrbitalTacticalMapResponsePayload(ChunkPos center, int radius, List<Marker> markers) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OrbitalTacticalMapResponsePayload> TYPE =
            new CustomPacketPayload.Type<>(Data_Energistics.id("orbital_tactical_map_response"));
    /**
     * The center reuses the request's CHUNK codec, so both directions encode chunks alike. The
     * marker list is capped at OrbitalTacticalMap.MAX_MARKERS: a longer list makes encoding or
     * decoding throw rather than being cut short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrbitalTacticalMapResponsePayload> STREAM_CODEC = StreamCodec.composite(
            OrbitalTacticalMapRequestPayload.CHUNK, OrbitalTacticalMapResponsePayload::center,
            ByteBufCodecs.VAR_INT, OrbitalTacticalMapResponsePayload::radius,
            Marker.STREAM_CODEC.apply(ByteBufCodecs.list(OrbitalTacticalMap.MAX_MARKERS)), OrbitalTacticalMapResponsePayload::markers,
            OrbitalTacticalMapResponsePayload::new);

    @Override
    public CustomPacketPayload.Type<OrbitalTacticalMapResponsePayload> type() {
        return TYPE;
    }

    public static void handle(OrbitalTacticalMapResponsePayload payload, IPayloadContext context) {
        // Queued so the map session is updated on the client's main thread.
        context.enqueueWork(() -> OrbitalMapSelectionClientSession.accept(payload));
    }

    /** One living thing on the map: its entity id, where it stands, and whether it is a player. */
    public record Marker(int entityId, BlockPos pos, boolean player) {
        /**
         * Writes the entity id as a var int, then the position, then the player flag, in that
         * order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Marker> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Marker::entityId,
                BlockPos.STREAM_CODEC, Marker::pos,
                ByteBufCodecs.BOOL, Marker::player,
                Marker::new);
    }
}
