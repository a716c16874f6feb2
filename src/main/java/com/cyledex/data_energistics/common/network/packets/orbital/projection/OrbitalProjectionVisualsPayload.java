/*
 * Server-to-client notice that the construct over a console is shown or taken down. It carries the
 * console position, the active flag and the server's revision. On the client, handle passes it to
 * OrbitalVisualsClientState on the main thread, the same state that also receives attack visuals.
 */
package com.cyledex.data_energistics.common.network.packets.orbital.projection;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.render.orbital.OrbitalVisualsClientState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The orbital construct projected over a control console, shown or taken down, at the server's revision. */
public record OrbitalProjectionVisualsPayload(BlockPos console, boolean active, long revision) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OrbitalProjectionVisualsPayload> TYPE =
            new CustomPacketPayload.Type<>(Data_Energistics.id("orbital_projection_visuals"));
    /**
     * Writes the position, then the flag, then the revision as a var long.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrbitalProjectionVisualsPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OrbitalProjectionVisualsPayload::console,
            ByteBufCodecs.BOOL, OrbitalProjectionVisualsPayload::active,
            ByteBufCodecs.VAR_LONG, OrbitalProjectionVisualsPayload::revision,
            OrbitalProjectionVisualsPayload::new);

    @Override
    public CustomPacketPayload.Type<OrbitalProjectionVisualsPayload> type() {
        return TYPE;
    }

    public static void handle(OrbitalProjectionVisualsPayload payload, IPayloadContext context) {
        // Queued so the visuals state is changed on the client's main thread.
        context.enqueueWork(() -> OrbitalVisualsClientState.accept(payload));
    }
}
