/*
 * Sends the client the positions that a tower at one block position now reaches. The codec writes
 * the tower position, then the target list with a length prefix. handle runs on the client's main
 * thread and passes the list to the block entity it finds at that position in the player's level.
 */
package com.cyledex.data_energistics.common.network.packets.tower;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.blockentity.tower.DataDistributionTowerBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The endpoints a tower reaches now, for the client's copy of the tower (which draws its links to them).
 */
public record DataDistributionTowerTargetsPayload(BlockPos tower, List<BlockPos> targets) implements CustomPacketPayload {
    public static final Type<DataDistributionTowerTargetsPayload> TYPE = new Type<>(Data_Energistics.id("data_distribution_tower_targets"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DataDistributionTowerTargetsPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, DataDistributionTowerTargetsPayload::tower,
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), DataDistributionTowerTargetsPayload::targets,
            DataDistributionTowerTargetsPayload::new);

    public DataDistributionTowerTargetsPayload {
        // List.copyOf gives the record an unmodifiable copy, so later changes to the caller's list
        // don't reach the payload; a null element throws NullPointerException.
        targets = List.copyOf(targets);
    }

    @Override
    public Type<DataDistributionTowerTargetsPayload> type() {
        return TYPE;
    }

    /** Gives the targets to the tower at that position in the client's level, if it has one there. */
    public static void handle(DataDistributionTowerTargetsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // If there is no block entity at the position, or it is of another type, the payload
            // is dropped without effect.
            if (context.player().level().getBlockEntity(payload.tower) instanceof DataDistributionTowerBlockEntity tower) {
                tower.receiveTargets(payload.targets);
            }
        });
    }
}
