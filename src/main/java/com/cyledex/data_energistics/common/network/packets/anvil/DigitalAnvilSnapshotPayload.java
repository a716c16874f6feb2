/*
 * Carries a container id and a compound tag from the server to the client. handle gives the tag to
 * the local player's open MeDigitalAnvilMenu through receive. This record never reads the tag; the
 * menu's receive interprets it.
 */
package com.cyledex.data_energistics.common.network.packets.anvil;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.menu.machine.anvil.MeDigitalAnvilMenu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The server's view of a digital anvil menu (name, boost, upgrades, readiness, state and cost) for the client's copy.
 */
public record DigitalAnvilSnapshotPayload(int containerId, CompoundTag data) implements CustomPacketPayload {
    public static final Type<DigitalAnvilSnapshotPayload> TYPE = new Type<>(Data_Energistics.id("digital_anvil_snapshot"));

    /**
     * The container id is a variable-length int, and the tag is sent whole with the standard
     * compound-tag codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DigitalAnvilSnapshotPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DigitalAnvilSnapshotPayload::containerId,
            ByteBufCodecs.COMPOUND_TAG, DigitalAnvilSnapshotPayload::data,
            DigitalAnvilSnapshotPayload::new);

    @Override
    public Type<DigitalAnvilSnapshotPayload> type() {
        return TYPE;
    }

    /** Gives the snapshot to the local player's open anvil menu, when it is the menu the payload names. */
    public static void handle(DigitalAnvilSnapshotPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // A snapshot whose id no longer matches the open menu, such as one sent just before
            // the menu closed, is ignored.
            if (player.containerMenu instanceof MeDigitalAnvilMenu menu && menu.containerId == payload.containerId) {
                menu.receive(payload.data);
            }
        });
    }
}
