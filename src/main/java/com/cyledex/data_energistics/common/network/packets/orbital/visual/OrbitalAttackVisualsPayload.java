/*
 * Server-to-client notice of an orbital strike to draw, made of the mode, the target block and the
 * revision. The mode travels as its enum ordinal through MODE, so both sides need the same
 * OrbitalAttackMode order. On the client, handle passes the payload to OrbitalVisualsClientState
 * on the main thread.
 */
package com.cyledex.data_energistics.common.network.packets.orbital.visual;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.render.orbital.OrbitalVisualsClientState;
import com.cyledex.data_energistics.common.orbital.attack.OrbitalAttackMode;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** An orbital strike of one mode at a target, from the server's revision on, for the clients to draw its echo. */
public record OrbitalAttackVisualsPayload(OrbitalAttackMode mode, BlockPos target, long revision) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OrbitalAttackVisualsPayload> TYPE =
            new CustomPacketPayload.Type<>(Data_Energistics.id("orbital_attack_visuals"));
    /** The mode as its ordinal; one out of range fails to decode. */
    private static final StreamCodec<ByteBuf, OrbitalAttackMode> MODE =
            ByteBufCodecs.VAR_INT.map(ordinal -> OrbitalAttackMode.values()[ordinal], OrbitalAttackMode::ordinal);
    /**
     * Writes the mode, then the target, then the revision as a var long.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrbitalAttackVisualsPayload> STREAM_CODEC = StreamCodec.composite(
            MODE, OrbitalAttackVisualsPayload::mode,
            BlockPos.STREAM_CODEC, OrbitalAttackVisualsPayload::target,
            ByteBufCodecs.VAR_LONG, OrbitalAttackVisualsPayload::revision,
            OrbitalAttackVisualsPayload::new);

    @Override
    public CustomPacketPayload.Type<OrbitalAttackVisualsPayload> type() {
        return TYPE;
    }

    public static void handle(OrbitalAttackVisualsPayload payload, IPayloadContext context) {
        // Queued so the visuals state is changed on the client's main thread.
        context.enqueueWork(() -> OrbitalVisualsClientState.accept(payload));
    }
}
