/*
 * Carries a client's request to open or close a sub UI of its open host menu. The codec sends the
 * container id, the operation as its network id, the UI key and the generation. On the server's
 * main thread, handle checks that the sender's menu is a coordinator holder with the named
 * container id and that the host allows this player. It then passes the operation, key and
 * generation to the coordinator.
 */
package com.cyledex.data_energistics.common.network.packets.ui;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.gui.host.protocol.HostUiKey;
import com.cyledex.data_energistics.api.gui.host.protocol.HostUiOperation;
import com.cyledex.data_energistics.api.gui.host.window.HostUiCoordinatorHolder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A client's request to open or close a sub UI of the host menu it has open. generation names the
 * session a CLOSE is meant for; an OPEN carries 0.
 */
public record HostUiRequestPayload(int containerId, HostUiOperation operation, HostUiKey key, long generation)
        implements CustomPacketPayload {
    public static final Type<HostUiRequestPayload> TYPE = new Type<>(Data_Energistics.id("host_ui_request"));

    /** An unknown operation id fails decoding through HostUiOperation.fromNetworkId. */
    public static final StreamCodec<RegistryFriendlyByteBuf, HostUiRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, HostUiRequestPayload::containerId,
            ByteBufCodecs.VAR_INT.map(HostUiOperation::fromNetworkId, HostUiOperation::networkId), HostUiRequestPayload::operation,
            HostUiKey.STREAM_CODEC, HostUiRequestPayload::key,
            ByteBufCodecs.VAR_LONG, HostUiRequestPayload::generation,
            HostUiRequestPayload::new);

    @Override
    public Type<HostUiRequestPayload> type() {
        return TYPE;
    }

    /**
     * Hands the request to the coordinator of the sender's open host menu, when it is the menu
     * the request names and the host lets this player use sub UIs.
     */
    public static void handle(HostUiRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // The checks run in order, with the instanceof binding first, so the id and
            // availability checks only ever see a holder menu. A request for a closed menu is
            // dropped without a reply.
            if (player.containerMenu instanceof HostUiCoordinatorHolder holder
                    && player.containerMenu.containerId == payload.containerId
                    && holder.isHostUiAvailable(player)) {
                // The cast to ServerPlayer relies on this handler running on the server, where the
                // context player is one.
                holder.getHostUiCoordinator().handleRequest((ServerPlayer) player, payload.operation, payload.key, payload.generation);
            }
        });
    }
}
