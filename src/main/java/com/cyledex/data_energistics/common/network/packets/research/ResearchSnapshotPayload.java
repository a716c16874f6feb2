/*
 * Sends research data from server to client as an NBT compound tagged with a container ID. An ID
 * of -1 marks catalog data, which updates the client research catalog using the player's registry
 * access. Any other ID is delivered only to the research station menu that is currently open with
 * that same ID.
 */
package com.cyledex.data_energistics.common.network.packets.research;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.menu.research.ResearchStationMenu;
import com.cyledex.data_energistics.common.research.synchronization.ResearchClientCatalog;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ResearchSnapshotPayload(int containerId, CompoundTag snapshot) implements CustomPacketPayload {
    public static final Type<ResearchSnapshotPayload> TYPE = new Type<>(Data_Energistics.id("research_snapshot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ResearchSnapshotPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.containerId);
                buffer.writeNbt(payload.snapshot);
            },
            buffer -> {
            int id = buffer.readVarInt();
            CompoundTag tag = buffer.readNbt();
            // IDs below -1 are rejected, along with a missing tag or more than 4096 compound
            // entries in "nodes". Type 10 is the NBT compound tag type.
            if (id < -1 || tag == null || tag.getList("nodes", 10).size() > 4096) {
                throw new IllegalArgumentException("Invalid research snapshot");
            }
            return new ResearchSnapshotPayload(id, tag);
        });

    @Override public Type<ResearchSnapshotPayload> type() { return TYPE; }

    public static void handle(ResearchSnapshotPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The catalog update is not tied to any open menu, so it is applied even when no
            // station screen is open.
            if (payload.containerId == -1) {
                ResearchClientCatalog.receive(payload.snapshot, context.player().registryAccess());
                return;
            }
            AbstractContainerMenu menu = context.player().containerMenu;
            // A snapshot meant for a menu the client has since closed or replaced is dropped.
            if (menu instanceof ResearchStationMenu station && station.containerId == payload.containerId) {
                station.receive(payload.snapshot);
            }
        });
    }
}
