/*
 * Client request to move the open host's patterns between its physical slots and its aggregate
 * store. It travels as the container id and a direction flag; perform runs it on the host menu and
 * answers.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Moves the host's patterns between its physical slots and its aggregate store; toAggregate tells which way. */
public record TrinityHostedPatternMigrationPayload(int containerId, boolean toAggregate) implements TrinityHostedAction {
    public static final Type<TrinityHostedPatternMigrationPayload> TYPE = new Type<>(Data_Energistics.id("trinity_hosted_pattern_migration"));

    /**
     * The flag follows the id as one byte: true means toward the aggregate store, false means back
     * to the slots.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityHostedPatternMigrationPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TrinityHostedPatternMigrationPayload::containerId,
            ByteBufCodecs.BOOL, TrinityHostedPatternMigrationPayload::toAggregate,
            TrinityHostedPatternMigrationPayload::new);

    @Override
    public Type<TrinityHostedPatternMigrationPayload> type() {
        return TYPE;
    }

    public static void handle(TrinityHostedPatternMigrationPayload payload, IPayloadContext context) {
        // The request is dropped without a reply if the open menu no longer matches.
        TrinityHostedActionHost.perform(payload, context);
    }
}
