/*
 * Carries the server's answer to a host sub-UI open or close request back to the client and passes
 * it to the coordinator of the menu that is still open. The codec writes the container id, then
 * the operation as a var-int network id, then the key, then the generation. handle runs on the
 * main thread through enqueueWork. It drops the answer unless the player's current menu implements
 * HostUiCoordinatorHolder and has the same container id.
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
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The server's answer to the player who asked: the sub UI of the key opened or closed as the
 * given generation.
 */
public record HostUiResponsePayload(int containerId, HostUiOperation operation, HostUiKey key, long generation)
        implements CustomPacketPayload {
    public static final Type<HostUiResponsePayload> TYPE = new Type<>(Data_Energistics.id("host_ui_response"));

    /**
     * Fields are encoded and decoded in this exact order. The operation is sent as its network id
     * and mapped back with fromNetworkId.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HostUiResponsePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, HostUiResponsePayload::containerId,
            ByteBufCodecs.VAR_INT.map(HostUiOperation::fromNetworkId, HostUiOperation::networkId), HostUiResponsePayload::operation,
            HostUiKey.STREAM_CODEC, HostUiResponsePayload::key,
            ByteBufCodecs.VAR_LONG, HostUiResponsePayload::generation,
            HostUiResponsePayload::new);

    @Override
    public Type<HostUiResponsePayload> type() {
        return TYPE;
    }

    /** Hands the answer to the local player's host menu, if it is still the menu that asked. */
    public static void handle(HostUiResponsePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // The container id check drops answers that arrive after the asking menu was closed or
            // replaced by another. Such a stale answer is discarded silently.
            if (player.containerMenu instanceof HostUiCoordinatorHolder holder
                    && player.containerMenu.containerId == payload.containerId) {
                holder.getHostUiCoordinator().handleResponse(payload.operation, payload.key, payload.generation);
            }
        });
    }
}
