/*
 * Client-to-server request that names a console position. handle runs on the server's main thread
 * and passes the sending player and that position to OrbitalControlPlayerMenu.openConsole.
 */
package com.cyledex.data_energistics.common.network.packets.orbital.control;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.orbital.control.ui.OrbitalControlPlayerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The client asking to link to the control console at a position and open its control. */
public record OrbitalControlConsoleOpenPayload(BlockPos console) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OrbitalControlConsoleOpenPayload> TYPE =
            new CustomPacketPayload.Type<>(Data_Energistics.id("orbital_control_console_open"));
    /**
     * Only the block position is written, using the vanilla BlockPos codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrbitalControlConsoleOpenPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OrbitalControlConsoleOpenPayload::console,
            OrbitalControlConsoleOpenPayload::new);

    @Override
    public CustomPacketPayload.Type<OrbitalControlConsoleOpenPayload> type() {
        return TYPE;
    }

    /** The position is the client's word: the server checks a console stands there within the player's reach. */
    public static void handle(OrbitalControlConsoleOpenPayload payload, IPayloadContext context) {
        // Queued for the main thread, because opening a menu reads and changes player and world
        // state.
        context.enqueueWork(() -> {
            // The packet is ignored when the context player is not a server player.
            if (context.player() instanceof ServerPlayer player) {
                OrbitalControlPlayerMenu.openConsole(player, payload.console());
            }
        });
    }
}
