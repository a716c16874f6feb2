/*
 * Sends the cycle summary of the plan that answers a request to the client's craft confirm menu.
 * Encode writes the container id and request id, then the number of cycles. For each cycle it
 * writes the ordinal, key count, keys, firing count as decimal text and quality ordinal. Decode
 * reads the same sequence, bounds every count, and rejects unreadable keys, bad numbers and
 * unknown qualities with DecoderException. handle gives the request id and summary to the open
 * menu with the matching container id.
 */
package com.cyledex.data_energistics.common.network.packets.trinity.crafting.protocol;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.crafting.trinity.planning.plan.TrinityPlanQuality;
import com.cyledex.data_energistics.common.menu.crafting.TrinityCraftConfirmMenuState;
import com.cyledex.data_energistics.common.menu.crafting.projection.cycle.model.TrinityCraftingCycleSummary;

import io.netty.handler.codec.DecoderException;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.math.BigInteger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The cycle summary of the plan answering requestId, for the client's craft confirm menu. */
public record TrinityCraftConfirmCyclePayload(int containerId, long requestId, TrinityCraftingCycleSummary summary)
        implements CustomPacketPayload {
    /**
     * These are caps on what decode accepts: at most 4096 cycles, and at most 4096 keys in each
     * cycle, checked before any list grows.
     */
    private static final int MAX_CYCLES = 4096;
    private static final int MAX_KEYS = 4096;

    public static final Type<TrinityCraftConfirmCyclePayload> TYPE = new Type<>(Data_Energistics.id("trinity_craft_confirm_cycle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityCraftConfirmCyclePayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public TrinityCraftConfirmCyclePayload decode(RegistryFriendlyByteBuf buffer) {
            int containerId = buffer.readVarInt();
            long requestId = buffer.readVarLong();
            var cycles = new ObjectArrayList<TrinityCraftingCycleSummary.Cycle>();
            // The count is read once, when the loop starts; for example, a sent count of 5000
            // stops decoding before any cycle is read.
            for (int cycle = 0, count = count(buffer, MAX_CYCLES); cycle < count; cycle++) {
                int ordinal = buffer.readVarInt();
                var keys = new ObjectArrayList<AEKey>();
                for (int index = 0, size = count(buffer, MAX_KEYS); index < size; index++) {
                    var key = AEKey.readKey(buffer);
                    if (key == null) {
                        // A key that decodes to null stops the whole payload rather than leaving a
                        // null in the cycle's key list.
                        throw new DecoderException("Unreadable key in a cycle summary");
                    }
                    keys.add(key);
                }
                BigInteger firings;
                try {
                    // The firing count is a BigInteger sent as decimal text; for example,
                    // 12345678901234567890 is 20 characters. Decode accepts at most 256
                    // characters, and non-numeric text fails here.
                    firings = new BigInteger(buffer.readUtf(256));
                } catch (NumberFormatException exception) {
                    throw new DecoderException("Invalid cycle firing count", exception);
                }
                int quality = buffer.readVarInt();
                // Only 0 to values().length - 1 name a quality; any other number fails decoding.
                if (quality < 0 || quality >= TrinityPlanQuality.values().length) {
                    throw new DecoderException("Unknown plan quality " + quality);
                }
                cycles.add(new TrinityCraftingCycleSummary.Cycle(ordinal, keys, firings, TrinityPlanQuality.values()[quality]));
            }
            return new TrinityCraftConfirmCyclePayload(containerId, requestId, new TrinityCraftingCycleSummary(cycles));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, TrinityCraftConfirmCyclePayload payload) {
            buffer.writeVarInt(payload.containerId);
            buffer.writeVarLong(payload.requestId);
            // Sizes are written without a bound here; decode is the side that enforces MAX_CYCLES
            // and MAX_KEYS.
            buffer.writeVarInt(payload.summary.cycles().size());
            for (var cycle : payload.summary.cycles()) {
                buffer.writeVarInt(cycle.ordinal());
                buffer.writeVarInt(cycle.keys().size());
                cycle.keys().forEach(key -> AEKey.writeKey(buffer, key));
                // toString gives base-10 text, the form that the BigInteger(String) constructor in
                // decode parses.
                buffer.writeUtf(cycle.firings().toString());
                buffer.writeVarInt(cycle.quality().ordinal());
            }
        }
    };

    private static int count(RegistryFriendlyByteBuf buffer, int max) {
        int count = buffer.readVarInt();
        // Negative and oversized counts share one error message for both cycles and keys.
        if (count < 0 || count > max) {
            throw new DecoderException("Invalid cycle summary size " + count);
        }
        return count;
    }

    @Override
    public Type<TrinityCraftConfirmCyclePayload> type() {
        return TYPE;
    }

    /** Client side: the summary goes to the open craft confirm menu it was sent for. */
    public static void handle(TrinityCraftConfirmCyclePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            var menu = context.player().containerMenu;
            // Summaries for a menu that has been closed or changed are ignored.
            if (menu != null && menu.containerId == payload.containerId && menu instanceof TrinityCraftConfirmMenuState state) {
                state.data_energistics$receiveCycleSummary(payload.requestId, payload.summary);
            }
        });
    }
}
