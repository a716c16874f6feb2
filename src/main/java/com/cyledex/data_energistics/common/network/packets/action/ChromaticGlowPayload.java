/*
 * Carries an entity's glow colour and end time from the server to a client. handle looks the
 * entity up in the client's level and passes the colour and end time to ChromaticGlow.accept.
 */
package com.cyledex.data_energistics.common.network.packets.action;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.effect.ChromaticGlow;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The glow colour of an entity until a game time, sent to the players that track it. */
public record ChromaticGlowPayload(int entityId, int color, long until) implements CustomPacketPayload {
    public static final Type<ChromaticGlowPayload> TYPE = new Type<>(Data_Energistics.id("chromatic_glow"));

    /**
     * The entity id and end time are variable-length, while the colour is a fixed four-byte int,
     * so all 32 bits, negative values included, cost the same.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChromaticGlowPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ChromaticGlowPayload::entityId,
            ByteBufCodecs.INT, ChromaticGlowPayload::color,
            ByteBufCodecs.VAR_LONG, ChromaticGlowPayload::until,
            ChromaticGlowPayload::new);

    @Override
    public Type<ChromaticGlowPayload> type() {
        return TYPE;
    }

    /** An entity the client does not hold is skipped. */
    public static void handle(ChromaticGlowPayload payload, IPayloadContext context) {
        // Deferred so the entity is looked up and changed on the client's game thread.
        context.enqueueWork(() -> {
            Entity entity = context.player().level().getEntity(payload.entityId());
            if (entity != null) {
                ChromaticGlow.accept(entity, payload.color(), payload.until());
            }
        });
    }
}
