/*
 * Sends the progress of one planning request to the client's craft confirm menu. The hand-written
 * codec sends the container id, request id and elapsed time, then the snapshot as stage ordinal,
 * completed steps, total steps and search states; decode reads them back in the same order. An
 * unknown stage ordinal and values the snapshot constructor rejects both surface as
 * DecoderException. On the client, handle passes the request id, elapsed time and snapshot to the
 * matching open menu.
 */
package com.cyledex.data_energistics.common.network.packets.trinity.crafting.progress;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.crafting.trinity.planning.progress.TrinityPlanningProgressSnapshot;
import com.cyledex.data_energistics.common.menu.crafting.TrinityCraftConfirmMenuState;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Progress of the planning request requestId, elapsedNanos after it started, for the craft confirm menu. */
public record TrinityCraftConfirmPlanningProgressPayload(int containerId, long requestId, long elapsedNanos,
        TrinityPlanningProgressSnapshot progress) implements CustomPacketPayload {
    public static final Type<TrinityCraftConfirmPlanningProgressPayload> TYPE =
            new Type<>(Data_Energistics.id("trinity_craft_confirm_planning_progress"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityCraftConfirmPlanningProgressPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public TrinityCraftConfirmPlanningProgressPayload decode(RegistryFriendlyByteBuf buffer) {
            int containerId = buffer.readVarInt();
            long requestId = buffer.readVarLong();
            long elapsedNanos = buffer.readVarLong();
            int stage = buffer.readVarInt();
            var stages = TrinityPlanningProgressSnapshot.Stage.values();
            // With N stages, only 0 to N-1 index the array. For example, 7 with 5 stages, or -1,
            // stops decoding here with a clear message.
            if (stage < 0 || stage >= stages.length) {
                throw new DecoderException("Unknown planning stage " + stage);
            }
            try {
                // Java evaluates arguments left to right, so the three reads take completed steps,
                // total steps and search states in the order encode wrote them.
                return new TrinityCraftConfirmPlanningProgressPayload(containerId, requestId, elapsedNanos,
                        new TrinityPlanningProgressSnapshot(stages[stage], buffer.readVarInt(), buffer.readVarInt(), buffer.readVarLong()));
            } catch (IllegalArgumentException exception) {
                // Wrapping turns a value that the snapshot refuses into a decoding error with the
                // same message.
                throw new DecoderException(exception.getMessage(), exception);
            }
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, TrinityCraftConfirmPlanningProgressPayload payload) {
            buffer.writeVarInt(payload.containerId);
            buffer.writeVarLong(payload.requestId);
            buffer.writeVarLong(payload.elapsedNanos);
            // The stage goes as its ordinal, so the order of the Stage constants is part of the
            // wire format.
            buffer.writeVarInt(payload.progress.stage().ordinal());
            buffer.writeVarInt(payload.progress.completedSteps());
            buffer.writeVarInt(payload.progress.totalSteps());
            buffer.writeVarLong(payload.progress.searchStates());
        }
    };

    @Override
    public Type<TrinityCraftConfirmPlanningProgressPayload> type() {
        return TYPE;
    }

    /** Client side: the progress goes to the open craft confirm menu it was sent for. */
    public static void handle(TrinityCraftConfirmPlanningProgressPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            var menu = context.player().containerMenu;
            // A progress update for a menu that has been closed or replaced fails the id check and
            // is dropped.
            if (menu != null && menu.containerId == payload.containerId && menu instanceof TrinityCraftConfirmMenuState state) {
                state.data_energistics$receivePlanningProgress(payload.requestId, payload.elapsedNanos, payload.progress);
            }
        });
    }
}
