/*
 * Empty client-to-server request. handle runs on the server's main thread and passes only the
 * sending player to OrbitalControlPlayerMenu.open, because the packet itself carries no data.
 */
package com.cyledex.data_energistics.common.network.packets.orbital.control;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.orbital.control.ui.OrbitalControlPlayerMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The client asking to open the orbital control of the console it is linked to. */
public record OrbitalControlOpenPayload() implements CustomPacketPayload {
    /**
     * A record with no components holds nothing, so one shared instance stands for every packet of
     * this kind.
     */
    public static final OrbitalControlOpenPayload INSTANCE = new OrbitalControlOpenPayload();
    public static final CustomPacketPayload.Type<OrbitalControlOpenPayload> TYPE =
            new CustomPacketPayload.Type<>(Data_Energistics.id("orbital_control_open"));
    /**
     * The unit codec writes no bytes and always decodes to INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrbitalControlOpenPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public CustomPacketPayload.Type<OrbitalControlOpenPayload> type() {
        return TYPE;
    }

    public static void handle(OrbitalControlOpenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The packet is ignored when the context player is not a server player.
            if (context.player() instanceof ServerPlayer player) {
                OrbitalControlPlayerMenu.open(player);
            }
        });
    }
}
