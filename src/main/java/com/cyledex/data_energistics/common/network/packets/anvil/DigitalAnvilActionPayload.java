/*
 * Carries a container id and two strings from the client to the server. On the game thread, handle
 * forwards the strings to the sender's open MeDigitalAnvilMenu through action. No action name is
 * checked here, so any string within the codec's limits reaches the menu.
 */
package com.cyledex.data_energistics.common.network.packets.anvil;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.menu.machine.anvil.MeDigitalAnvilMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A client's action on the digital anvil menu it has open: "rename" with the new name, or "boost_up" / "boost_down"
 * with the step. The menu decides what it accepts.
 */
public record DigitalAnvilActionPayload(int containerId, String action, String value) implements CustomPacketPayload {
    /**
     * Registered under this id, which the client and the server must share.
     */
    public static final Type<DigitalAnvilActionPayload> TYPE = new Type<>(Data_Energistics.id("digital_anvil_action"));

    /** The value may be longer than a name may be, so the menu's own limit refuses it rather than the decoder. */
    public static final StreamCodec<RegistryFriendlyByteBuf, DigitalAnvilActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DigitalAnvilActionPayload::containerId,
            ByteBufCodecs.stringUtf8(32), DigitalAnvilActionPayload::action,
            ByteBufCodecs.stringUtf8(256), DigitalAnvilActionPayload::value,
            DigitalAnvilActionPayload::new);

    @Override
    public Type<DigitalAnvilActionPayload> type() {
        return TYPE;
    }

    /** Hands the action to the sender's open anvil menu, when it is the menu the payload names. */
    public static void handle(DigitalAnvilActionPayload payload, IPayloadContext context) {
        // Deferred to the server's game thread, where the player's open menu can be read.
        context.enqueueWork(() -> {
            Player player = context.player();
            // Both tests must pass: a packet for a menu that has since closed or been replaced
            // carries an old container id and is dropped.
            if (player.containerMenu instanceof MeDigitalAnvilMenu menu && menu.containerId == payload.containerId) {
                menu.action(payload.action, payload.value);
            }
        });
    }
}
