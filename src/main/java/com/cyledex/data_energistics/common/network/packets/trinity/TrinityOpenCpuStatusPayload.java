/*
 * Client request to open the status of the host's crafting CPU, sent with only the container id.
 * perform checks that the menu is still open, asks it to carry the action out and sends the
 * outcome back.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Opens the status of the host's crafting CPU. */
public record TrinityOpenCpuStatusPayload(int containerId) implements TrinityHostedAction {
    /**
     * The response payload carries this type's id to name the action it answers.
     */
    public static final Type<TrinityOpenCpuStatusPayload> TYPE = new Type<>(Data_Energistics.id("trinity_open_cpu_status"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityOpenCpuStatusPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TrinityOpenCpuStatusPayload::containerId,
            TrinityOpenCpuStatusPayload::new);

    @Override
    public Type<TrinityOpenCpuStatusPayload> type() {
        return TYPE;
    }

    public static void handle(TrinityOpenCpuStatusPayload payload, IPayloadContext context) {
        // Nothing happens if another menu is open by the time the request runs.
        TrinityHostedActionHost.perform(payload, context);
    }
}
