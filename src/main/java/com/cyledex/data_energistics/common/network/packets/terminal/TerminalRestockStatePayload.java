/*
 * Sends the client a snapshot of restock amounts as a list of at most ten generic stacks. Each
 * stack must hold an item key with a non-negative amount. The client receives the list through
 * TerminalRestockClient.receive on the main thread.
 */
package com.cyledex.data_energistics.common.network.packets.terminal;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.terminal.magnet.TerminalRestockClient;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TerminalRestockStatePayload(List<GenericStack> amounts) implements CustomPacketPayload {

    public static final Type<TerminalRestockStatePayload> TYPE =
            new Type<>(Data_Energistics.id("terminal_restock_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalRestockStatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    GenericStack.STREAM_CODEC.apply(ByteBufCodecs.list(10)),
                    TerminalRestockStatePayload::amounts,
                    TerminalRestockStatePayload::new);

    /**
     * List.copyOf makes the stored list immutable and throws on null elements, before the checks
     * run on the copy.
     */
    public TerminalRestockStatePayload(List<GenericStack> amounts) {
        amounts = List.copyOf(amounts);
        if (amounts.size() > 10 || amounts.stream().anyMatch(
                stack -> !(stack.what() instanceof AEItemKey) || stack.amount() < 0L)) {
            throw new IllegalArgumentException("Invalid terminal restock snapshot");
        }
        this.amounts = amounts;
    }

    @Override
    public Type<TerminalRestockStatePayload> type() {
        return TYPE;
    }

    public static void handle(TerminalRestockStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> TerminalRestockClient.receive(payload.amounts()));
    }
}
