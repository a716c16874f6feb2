/*
 * Carries a batch of key press and release states, keyed by integer sync id, and applies them to
 * the sending player on the server. The codec and the compact constructor both allow between 1 and
 * MAX_CHANGES entries, and the decoder also rejects negative or repeated ids. The handler runs on
 * the main thread and resolves every id to a SyncedKeyMapping before activating any of them, so a
 * batch is applied either whole or not at all.
 */
package com.cyledex.data_energistics.common.network.packets.input;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.util.input.SyncedKeyMapping;

import io.netty.handler.codec.DecoderException;

import it.unimi.dsi.fastutil.ints.Int2BooleanMap;
import it.unimi.dsi.fastutil.ints.Int2BooleanMaps;
import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record KeyStatePayload(Int2BooleanMap states) implements CustomPacketPayload {
    /**
     * Upper bound on entries per packet, enforced both when decoding and when constructing.
     */
    private static final int MAX_CHANGES = 256;

    public static final Type<KeyStatePayload> TYPE = new Type<>(Data_Energistics.id("key_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, KeyStatePayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public KeyStatePayload decode(RegistryFriendlyByteBuf buffer) {
            int count = buffer.readVarInt();
            // An empty batch is rejected as well as an oversized one, which matches the
            // constructor's check.
            if (count < 1 || count > MAX_CHANGES) {
                throw new DecoderException("Invalid key-state count: " + count);
            }

            Int2BooleanMap states = new Int2BooleanOpenHashMap(count);
            for (int index = 0; index < count; index++) {
                int id = buffer.readVarInt();
                // A repeated id would otherwise silently overwrite the earlier state, so it fails
                // decoding instead.
                if (id < 0 || states.containsKey(id)) {
                    throw new DecoderException("Invalid or duplicate key id: " + id);
                }

                states.put(id, buffer.readBoolean());
            }

            return new KeyStatePayload(states);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, KeyStatePayload payload) {
            // Writes the count, then one id and boolean pair per entry in the map's iteration
            // order; for example, {3: true, 7: false} is written as 2, 3, true, 7, false, possibly
            // with the two pairs swapped.
            buffer.writeVarInt(payload.states.size());
            for (Int2BooleanMap.Entry entry : payload.states.int2BooleanEntrySet()) {
                buffer.writeVarInt(entry.getIntKey());
                buffer.writeBoolean(entry.getBooleanValue());
            }
        }
    };

    public KeyStatePayload {
        if (states.isEmpty() || states.size() > MAX_CHANGES) {
            throw new IllegalArgumentException("Invalid key-state count: " + states.size());
        }

        // Copies the given map into a new one and wraps it read-only, so later changes to the
        // caller's map cannot alter the payload.
        states = Int2BooleanMaps.unmodifiable(new Int2BooleanOpenHashMap(states));
    }

    @Override
    public Type<KeyStatePayload> type() {
        return TYPE;
    }

    public static void handle(KeyStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The cast expects the handler to run on the server, where the sender is a
            // ServerPlayer.
            ServerPlayer player = (ServerPlayer) context.player();
            ObjectList<KeyUpdate> resolved = new ObjectArrayList<>(payload.states.size());

            // Resolve every id first so a single unknown id rejects the whole packet
            for (Int2BooleanMap.Entry entry : payload.states.int2BooleanEntrySet()) {
                SyncedKeyMapping mapping = SyncedKeyMapping.getFromSyncId(entry.getIntKey());
                if (mapping == null) {
                    Data_Energistics.LOGGER.warn("Rejecting unknown key id {} from {}",
                            entry.getIntKey(),
                            player.getGameProfile().getName());
                    return;
                }

                resolved.add(new KeyUpdate(mapping, entry.getBooleanValue()));
            }

            // Only reached when every id resolved, and each mapping then receives its pressed or
            // released state for this player.
            for (KeyUpdate update : resolved) {
                update.mapping.serverActivate(update.down, player);
            }
        });
    }

    private record KeyUpdate(SyncedKeyMapping mapping, boolean down) {
    }
}
