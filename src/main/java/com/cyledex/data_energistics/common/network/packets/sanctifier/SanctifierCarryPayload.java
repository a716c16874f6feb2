/*
 * Carries a sanctifier carry state for one player entity between sides. The codec writes the
 * entity id as a VarInt, then the player UUID, then a flags byte. On the main thread, the handler
 * looks up the entity in the receiving player's level and applies the state decoded from the flags
 * only when that entity's UUID matches.
 */
package com.cyledex.data_energistics.common.network.packets.sanctifier;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierCarryState;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SanctifierCarryPayload(int entityId, UUID playerId, int flags) implements CustomPacketPayload {

    public static final Type<SanctifierCarryPayload> TYPE = new Type<>(Data_Energistics.id("sanctifier_carry"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SanctifierCarryPayload> STREAM_CODEC = CustomPacketPayload.codec(
            SanctifierCarryPayload::write, SanctifierCarryPayload::new);

    /**
     * A negative entity id throws. The result of fromFlags is discarded here, but the call runs
     * during construction, so any exception it raises for these flags stops the payload from being
     * built, both when sending and when decoding.
     */
    public SanctifierCarryPayload {
        if (entityId < 0) {
            throw new IllegalArgumentException("Invalid sanctifier carrier entity id: " + entityId);
        }
        SanctifierCarryState.fromFlags(flags);
    }

    private SanctifierCarryPayload(RegistryFriendlyByteBuf buffer) {
        // The flags are read as an unsigned byte (0 to 255) to match writeByte, which keeps only
        // the low eight bits of the int.
        this(buffer.readVarInt(), buffer.readUUID(), buffer.readUnsignedByte());
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(entityId);
        buffer.writeUUID(playerId);
        buffer.writeByte(flags);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SanctifierCarryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The handler does nothing if the entity is missing, is not a player, or has a UUID
            // other than playerId, so a reused entity id cannot apply the state to a different
            // player.
            if (!(context.player().level().getEntity(payload.entityId) instanceof Player player)
                    || !player.getUUID().equals(payload.playerId)) return;
            SanctifierCarryState.fromFlags(payload.flags).accept(player);
        });
    }
}
