/*
 * Carries crafting CPU status rows from the server to the client screen. Encode writes the
 * full-status flag and the row count, then for each row its serial, an optional key behind a
 * presence flag, four amounts and two sort keys. Decode reads them in the same order and accepts
 * at most 65,536 rows. The constructor copies the rows into a fresh list. On the client's main
 * thread, handle gives the flag and rows to the current screen's status state when the screen
 * offers one.
 */
package com.cyledex.data_energistics.common.network.packets.trinity.crafting.protocol;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.crafting.status.TrinityCraftingStatusAccess;
import com.cyledex.data_energistics.common.crafting.trinity.status.TrinityCraftingStatusEntry;
import com.cyledex.data_energistics.common.crafting.trinity.status.TrinityStatusAmount;
import com.cyledex.data_energistics.common.crafting.trinity.status.TrinityStatusSortKey;
import com.cyledex.data_energistics.util.FastUtilCollections;

import io.netty.handler.codec.DecoderException;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A crafting CPU's status rows with their exact-amount text and sort keys, sent to the client
 * showing that CPU. fullStatus replaces every row; otherwise only the rows sent change.
 */
public record TrinityCraftingStatusPayload(boolean fullStatus, ObjectList<TrinityCraftingStatusEntry> entries)
        implements CustomPacketPayload {
    private static final int MAX_ENTRIES = 65_536;

    public static final Type<TrinityCraftingStatusPayload> TYPE = new Type<>(Data_Energistics.id("trinity_crafting_status"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TrinityCraftingStatusPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public TrinityCraftingStatusPayload decode(RegistryFriendlyByteBuf buffer) {
            boolean fullStatus = buffer.readBoolean();
            int count = buffer.readVarInt();
            // The count is checked before the list is sized, so a huge or negative count fails
            // instead of allocating; 65,536 rows is the most one payload may hold.
            if (count < 0 || count > MAX_ENTRIES) {
                throw new DecoderException("Invalid crafting status entry count: " + count);
            }
            var entries = new ObjectArrayList<TrinityCraftingStatusEntry>(count);
            for (int index = 0; index < count; index++) {
                long serial = buffer.readVarLong();
                // A false flag means the row has no key, and it decodes to null, matching the flag
                // that encode writes.
                AEKey key = buffer.readBoolean() ? AEKey.readKey(buffer) : null;
                // Arguments are read left to right: the stored, active, pending and resident
                // amounts, then the work order and stored order, the same order in which encode
                // writes them.
                entries.add(new TrinityCraftingStatusEntry(serial, key, TrinityStatusAmount.read(buffer),
                        TrinityStatusAmount.read(buffer), TrinityStatusAmount.read(buffer), TrinityStatusAmount.read(buffer),
                        TrinityStatusSortKey.read(buffer), TrinityStatusSortKey.read(buffer)));
            }
            return new TrinityCraftingStatusPayload(fullStatus, entries);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, TrinityCraftingStatusPayload payload) {
            buffer.writeBoolean(payload.fullStatus);
            buffer.writeVarInt(payload.entries.size());
            for (var entry : payload.entries) {
                buffer.writeVarLong(entry.getSerial());
                // The presence flag lets a row without a key go over the wire.
                buffer.writeBoolean(entry.getWhat() != null);
                if (entry.getWhat() != null) {
                    AEKey.writeKey(buffer, entry.getWhat());
                }
                entry.stored().write(buffer);
                entry.active().write(buffer);
                entry.pending().write(buffer);
                entry.resident().write(buffer);
                entry.workOrder().write(buffer);
                entry.storedOrder().write(buffer);
            }
        }
    };

    public TrinityCraftingStatusPayload {
        // Copying into a new ObjectArrayList first means later changes to the caller's list don't
        // show up in the payload.
        entries = FastUtilCollections.immutableList(new ObjectArrayList<>(entries));
    }

    @Override
    public Type<TrinityCraftingStatusPayload> type() {
        return TYPE;
    }

    /** Client side: hands the rows to the open screen when it shows crafting status. */
    public static void handle(TrinityCraftingStatusPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The target is the current screen, not a menu, so no container id is checked; the
            // rows go to whichever open screen implements TrinityCraftingStatusAccess. Using
            // Minecraft.getInstance makes this handler client-only.
            if (Minecraft.getInstance().screen instanceof TrinityCraftingStatusAccess access) {
                access.data_energistics$craftingStatusState().apply(payload.fullStatus, payload.entries);
            }
        });
    }
}
